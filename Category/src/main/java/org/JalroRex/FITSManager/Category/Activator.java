/*
 * Ties the category plug-in to the OSGi bundle lifecycle: start builds the category tree and its
 * UI hooks, and stop removes them.
 */
package org.JalroRex.FITSManager.Category;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	public void start(BundleContext context) throws Exception {
		CategoryTree.initialize();
	}

	public void stop(BundleContext context) throws Exception {
		CategoryTree.dispose();
	}
}
