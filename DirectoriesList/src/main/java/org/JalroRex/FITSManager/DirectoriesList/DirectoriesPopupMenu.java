/*
 * Builds the right-click menu for the favorites list, with add and remove items that call back
 * into the owning list. The items are built once, in the constructor, and their labels come from
 * the localized string table with English fallbacks.
 */
package org.JalroRex.FITSManager.DirectoriesList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;

/**
 * 收藏夹界面的快捷菜单
 */
public class DirectoriesPopupMenu extends JPopupMenu{
	private static final long serialVersionUID = 1L;

	JMenuItem m_add;
	JMenuItem m_remove;
	private DirectoriesList m_dl;
	
	public DirectoriesPopupMenu(DirectoriesList ft){
		m_dl = ft;
		buildMenu();
	}
	
	/**
	 * 创建快捷菜单
	 */
	private void buildMenu(){
		GUILang gui = Global.getGUILang();
		m_add = new JMenuItem(gui.getStringValue("lang/favorites/popupmenu/addFavorites", "Add Favorites"));
		m_add.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens a folder chooser and adds the chosen folder and all of its subfolders.
				m_dl.addDirectory();
			}
		});
		add(m_add);
		m_remove = new JMenuItem(gui.getStringValue("lang/favorites/popupmenu/removeFavorites", "Remove Favorites"));
		m_remove.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Asks for confirmation and then removes the list's currently selected entry.
				m_dl.removeDirectory();
			}
		});
		add(m_remove);
	}

	/**
	 * 设置快捷菜单选项是否可用
	 * @param b true:可用；false:不可用
	 */
	public void setItemEnable(boolean b){
		// Applies the same enabled state to both items.
		m_add.setEnabled(b);
		m_remove.setEnabled(b);
	}
}
