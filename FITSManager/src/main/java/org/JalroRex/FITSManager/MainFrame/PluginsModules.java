/*
 * Tells whether a bundle is a core module by exact symbolic-name match against a fixed list; a
 * null name never matches.
 */
package org.JalroRex.FITSManager.MainFrame;

import org.osgi.framework.Bundle;

class PluginsModules{
	private static String[] modules=new String[]{"org.eclipse.equinox.common","org.eclipse.osgi","org.eclipse.update.configurator","FITSManager","PluginStarter"};
	public static boolean isPluginsCoreModules(Bundle b)
	{
		String name = b.getSymbolicName();
		for(String s:modules)
		{
			if(s.equals(name))
				return true;
		}
		return false;
	}
}
