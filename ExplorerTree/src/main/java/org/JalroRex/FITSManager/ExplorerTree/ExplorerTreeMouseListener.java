/*
 * Shows the navigation popup when the right button is released over a tree that has a selection.
 * Before showing it, Back, Forward and Parent are enabled or disabled from the tree's footprint
 * list and its current position in that list. Any click hides the menu.
 */
package org.JalroRex.FITSManager.ExplorerTree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class ExplorerTreeMouseListener extends MouseAdapter {
	private ExplorerTree m_tfs;
	private ExplorerPopupMenu m_menu;

	public ExplorerTreeMouseListener(ExplorerTree tfs) {
		m_tfs = tfs;
		m_menu = new ExplorerPopupMenu(tfs);
		m_menu.setVisible(false);
	}

	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		m_menu.setVisible(false);
	}

	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		if (SwingUtilities.isRightMouseButton(e)) {
			if (m_tfs.getSelectionCount() == 0) {
				return;
			}
			int pos = m_tfs.getFootPrintPostion();
			// Back needs an earlier footprint entry, so position 0 disables it.
			if (pos < 1) {
				m_menu.back.setEnabled(false);
			} else {
				m_menu.back.setEnabled(true);
			}
			ArrayList<File> al = m_tfs.getFootPrint();
			// Forward needs a later entry. With 3 entries, position 2 gives 3 >= 3 and disables
			// it, while position 1 enables it.
			if (pos + 1 >= al.size()) {
				m_menu.forward.setEnabled(false);
			} else {
				m_menu.forward.setEnabled(true);
			}
			// Parent is enabled only when the file at the current position has a parent file, so a
			// root disables it.
			File f = al.get(pos).getParentFile();
			if (f == null) {
				m_menu.parent.setEnabled(false);
			} else {
				m_menu.parent.setEnabled(true);
			}
			m_menu.setVisible(true);
			m_menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

}
