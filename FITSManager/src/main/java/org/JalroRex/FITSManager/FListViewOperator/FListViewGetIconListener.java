package org.JalroRex.FITSManager.FListViewOperator;

import java.io.File;

import javax.swing.Icon;

/**
 * Icon provider of the file list. iconType is FListView's SMALL_ICON, LARGE_ICON or THUMBNAIL.
 */
public abstract class FListViewGetIconListener {
	public abstract Icon getIcon(File f, int iconType);
}
