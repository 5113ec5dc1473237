/*
 * Ties the converter's lifetime to the OSGi bundle: start builds its submenu, and stop removes it
 * and clears the single instance.
 */
package org.JalroRex.FITSManager.TableFormatConvert;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
		FormatConverter.initialize();

	}

	@Override
	public void stop(BundleContext context) throws Exception {
		FormatConverter.dispose();

	}

}
