/*
 * Right-click menu for the category tree with add, remove and rename items, each forwarding
 * straight to the matching CategoryTree method. The items start disabled, and the tree turns them
 * on when a self-defined class node is selected.
 */
package org.JalroRex.FITSManager.Category;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;

class CategoryPopupMenu extends JPopupMenu {
	private static final long serialVersionUID = 1L;
	CategoryTree m_tc;
	JMenuItem m_add;
	JMenuItem m_remove;
	JMenuItem m_rename;
	
	public CategoryPopupMenu(CategoryTree tc) {
		m_tc = tc;
		buildMenu();
		// Items stay off until a selection enables them, so nothing acts before a class node is
		// chosen.
		setItemEnable(false);
	}
	
	private void buildMenu() {
		GUILang gui = Global.getGUILang();
		m_add = new JMenuItem(gui.getStringValue("lang/category/popupmenu/addCategory", "Add Category"));
		m_add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_tc.addClass();
			}
		});
		add(m_add);
		
		m_remove = new JMenuItem(gui.getStringValue("lang/category/popupmenu/removeCategory", "Remove Category"));
		m_remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_tc.removeClass();
			}
		});
		add(m_remove);
		
		m_rename = new JMenuItem(gui.getStringValue("lang/category/popupmenu/renameCategory", "Rename"));
		m_rename.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_tc.renameClass();
			}
		});
		add(m_rename);
	}
	
	/**
	 * Toggles all three items together; CategoryTree passes true for self-defined nodes and false
	 * for star and type-3 nodes.
	 */
	public void setItemEnable(boolean b) {
		m_add.setEnabled(b);
		m_remove.setEnabled(b);
		m_rename.setEnabled(b);
	}
}
