package org.JalroRex.FITSManager.FListViewOperator;

import java.io.File;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

/**
 * One tab of the Properties dialog, filled when it is shown.
 */
public interface FilePropertyDialogListener {
	String getPropertyTabbedName();

	void showPropertyTabbedPageContent(ChangeEvent e, JPanel pane, File mFile);
}
