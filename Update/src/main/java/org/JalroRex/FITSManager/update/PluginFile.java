/*
 * Record of one file to update: path, timestamp, merge elements and operation (1 replace, 2 merge,
 * 3 remove).
 */
package org.JalroRex.FITSManager.update;

import java.util.ArrayList;

import org.jdom.Element;

class PluginFile
{
	public String		name = null;
	public long			timestamp = 0;
	public int			operation = 0;
	public ArrayList<Element> content = new ArrayList<Element>();
}
