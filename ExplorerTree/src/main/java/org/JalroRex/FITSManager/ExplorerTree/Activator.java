/*
 * Ties the explorer tree's static lifecycle to the OSGi bundle: it initializes on bundle start and
 * disposes on bundle stop.
 */
package org.JalroRex.FITSManager.ExplorerTree;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
		ExplorerTree.initialize();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		ExplorerTree.dispose();
	}

}
