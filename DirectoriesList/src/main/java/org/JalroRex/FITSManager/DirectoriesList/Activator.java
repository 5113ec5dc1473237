/*
 * Starts the favorites list before FITSHeads when the bundle starts, and disposes them in the
 * reverse order when it stops.
 */
package org.JalroRex.FITSManager.DirectoriesList;

import org.JalroRex.FITSManager.FITSHeads.FITSHeads;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	public void start(BundleContext context) throws Exception {
		DirectoriesList.initialize();
		FITSHeads.initialize();
	}

	public void stop(BundleContext context) throws Exception {
		FITSHeads.dispose();
		DirectoriesList.dispose();
	}
}
