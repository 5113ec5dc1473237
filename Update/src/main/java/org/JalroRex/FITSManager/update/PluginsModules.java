package org.JalroRex.FITSManager.update;

import org.osgi.framework.Bundle;

class PluginsModules
{
	// List PLUGIN NAME(bundle SymbolicName) here that will not shutdown when update.
	private static String[] modules = {"org.eclipse.osgi", "Update", "FITSManager"}; 

	/**
	 * Exact, case-sensitive match on symbolic name; a null name never matches any entry.
	 */
	public static boolean isPluginsNotShutdown(Bundle b)
	{
		String name = b.getSymbolicName();
		for(String s : modules){
			if(s.equals(name))
				return true;
		}
		
		return false;
	}
}
