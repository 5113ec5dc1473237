package org.JalroRex.FITSManager.update;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The equivalent of the main(String[]) method for OSGi.
 * Note that one can still define a main(String[]) method for
 * executing Java code.
 */
public class Activator implements BundleActivator {

	Update		update	= null;
	
	@Override
	public void start(BundleContext ctx) throws Exception {
		update = new Update(ctx);
	}

	@Override
	public void stop(BundleContext ctx) throws Exception {
		if(update != null){
			
			update.removeMenuItems();
		}
	}

}
