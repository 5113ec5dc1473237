package org.JalroRex.FITSManager.FITSViewer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows an HDU index of the viewer's list as "HDU n".
 */
class ListCellRenderHDU extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The label text is passed in place of value, so the default look and selection colours
		// are kept. Index 2 shows as "HDU 2".
		return super.getListCellRendererComponent(list, "HDU " + value, index, isSelected, cellHasFocus);
	}
}
