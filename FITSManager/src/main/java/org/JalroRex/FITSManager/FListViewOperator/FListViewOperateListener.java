package org.JalroRex.FITSManager.FListViewOperator;

import java.util.EventListener;

/**
 * Plugins hear here when the file list's popup is about to show and when a file is double-clicked.
 */
public interface FListViewOperateListener extends EventListener {
	void beforeShowPopupMenuListener(FListViewOperateEvent e);

	void doubleClick(FListViewOperateEvent e);
}
