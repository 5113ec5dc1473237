package org.JalroRex.FITSManager;

import org.JalroRex.FITSManager.MainFrame.PluginsControler;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Start of the core bundle: the main window, the file list in its body, and the plugins control.
 */
public class Activator implements BundleActivator {
	public void start(BundleContext context) throws Exception {
		Global.getMainFrame();
		Global.getFListViewOperator();
		PluginsControler.initialize(context);
	}

	public void stop(BundleContext context) throws Exception {
		Global.getMainFrame().dispose();
	}
}
