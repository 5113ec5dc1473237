/*
 * Starts the bundle with symbolic name "FITSManager" first, then starts each resolved bundle that
 * the system settings enable, reading those settings through Global. Stopping does nothing.
 */
package org.JalroRex.FITSManager.PluginStarter;

import java.io.Console;

import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.SystemSetting;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

public class Activator implements BundleActivator {
	@Override
	public void start(BundleContext context) throws Exception {
		// 启动FITSManager
		Bundle[] bundles = context.getBundles();
		for (Bundle bundle : bundles) {
			// Only the first match is started; if none matches, plugin activation still runs.
			if ("FITSManager".equals(bundle.getSymbolicName())) {
				bundle.start();
				break;
			}
		}
		activeBundles(context);
	}

	// Starts every resolved plugin that is enabled in the settings and waits briefly for it to become active
	private void activeBundles(BundleContext context) {
		SystemSetting setting = Global.getSystemSetting();
		Bundle[] bundles = context.getBundles();
		for (Bundle bundle : bundles) {
			// Bundles in any other state, such as installed or already active, are skipped.
			if (Bundle.RESOLVED == bundle.getState()) {
				// For symbolic name "Foo" at version 1.0.0, the key is "config/plugins/Foo-1.0.0";
				// a missing key defaults to false.
				String pluginName = bundle.getSymbolicName() + "-" + bundle.getVersion();
				boolean start = setting.getBooleanValue("config/plugins/" + pluginName, false);
				if (start) {
					try {
						bundle.start();
						int waitTime = 0;
						// Polls at most 100 times at 50 ms, about 5 seconds, then moves on even if
						// the bundle is not active.
						while ((bundle.getState() != Bundle.ACTIVE) && (waitTime < 100)) {
							waitTime++;
							try {
								Thread.sleep(50);
								Console console = System.console();
								if (console != null) {
									console.printf("%s is starting\n", bundle.getSymbolicName());
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} catch (BundleException e) {
						// The failure is logged and the loop continues with the remaining bundles.
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {

	}

}
