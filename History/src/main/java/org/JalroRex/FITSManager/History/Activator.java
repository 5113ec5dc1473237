/*
 * Ties the History plug-in to the bundle's lifetime: start builds a History, and stop disposes it
 * and drops the reference.
 */
package org.JalroRex.FITSManager.History;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	private History m_history = null;

	@Override
	public void start(BundleContext context) throws Exception {
		m_history = new History();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		m_history.dispose();
		m_history = null;
	}

}
