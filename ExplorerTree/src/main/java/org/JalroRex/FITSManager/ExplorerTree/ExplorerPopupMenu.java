/*
 * Builds a right-click menu of three navigation items whose clicks call the owning ExplorerTree's
 * goForward, goBack and goParent. The menu is built once, in the constructor. Its items stay
 * public so a listener can enable or disable each one before the menu is shown.
 */
package org.JalroRex.FITSManager.ExplorerTree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;

class ExplorerPopupMenu extends JPopupMenu {
	private static final long serialVersionUID = 1L;
	private ExplorerTree m_tfs;
	/**
	 * These are non-null once the constructor returns, and the mouse listener resets their enabled
	 * state on each right-button release.
	 */
	public JMenuItem forward = null;
	public JMenuItem back = null;
	public JMenuItem parent = null;

	public ExplorerPopupMenu(ExplorerTree tfs) {
		m_tfs = tfs;
		buildMenu();
	}

	private void buildMenu() {
		GUILang gui = Global.getGUILang();

		// The second argument to getStringValue is the default text, passed along with the
		// language key.
		forward = new JMenuItem(gui.getStringValue("lang/explorer/popupmenu/goForward", "Go Forward"));
		forward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_tfs.goForward();
			}
		});
		add(forward);

		back = new JMenuItem(gui.getStringValue("lang/explorer/popupmenu/goBack", "Go Back"));
		back.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_tfs.goBack();
			}
		});
		add(back);

		parent = new JMenuItem(gui.getStringValue("lang/explorer/popupmenu/goParent", "Go Parent"));
		parent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_tfs.goParent();
			}
		});
		add(parent);

	}

}
