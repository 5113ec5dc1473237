package org.JalroRex.FITSManager.FListViewOperator;

import java.io.File;

import javax.swing.Icon;

/**
 * Icon provider of the file list. iconType is 1 for a small icon, 2 for a large icon and 4 for a
 * thumbnail.
 */
public abstract class FListViewGetIconListener {
	public abstract Icon getIcon(File f, int iconType);
}
