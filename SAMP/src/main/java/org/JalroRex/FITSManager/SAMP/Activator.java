/*
 * OSGi bundle lifecycle hooks: starting the bundle sets up the SAMP integration, and stopping it
 * tears that down.
 */
package org.JalroRex.FITSManager.SAMP;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public void start(BundleContext context) throws Exception {
		SAMPOperator.initialize();
	}

	public void stop(BundleContext context) throws Exception {
		SAMPOperator.dispose();
	}
	
}
