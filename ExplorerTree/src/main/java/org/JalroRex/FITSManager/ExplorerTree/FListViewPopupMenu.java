/*
 * Fills a caller-supplied JMenu with file actions in three groups divided by separators, each item
 * forwarding to the matching ExplorerTree method. The class does not own a popup itself, since it
 * only appends items to the menu it is given. After construction the caller uses the two justify
 * methods to enable the selection-dependent group and the creation group separately.
 */
package org.JalroRex.FITSManager.ExplorerTree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;

public class FListViewPopupMenu {
	private static final long serialVersionUID = 1L;
	private JMenu m_parent;//父菜单
	private ExplorerTree m_explorer;

	private JMenuItem m_copyto;//复制
	private JMenuItem m_moveto;//移动
	private JMenuItem m_rename;//修改文件名
	private JMenuItem m_delete;//删除

	private JMenuItem m_newFile;//新建文件
	private JMenuItem m_newDir;//新建文件夹
	
	/**
	 * The menu must be non-null, because items are appended to it during construction. Building
	 * two of these on the same menu adds every item twice.
	 */
	public FListViewPopupMenu(ExplorerTree ex, JMenu menu) {
		m_parent = menu;
		m_explorer = ex;
		BuidPopupMenu();
	}

	/**
	 * Switches move, copy, rename and delete together, for use when the file selection changes.
	 * The creation items are left as they are.
	 */
	public void justifyFileSelected(boolean enabled) {
		m_copyto.setEnabled(enabled);
		m_moveto.setEnabled(enabled);
		m_rename.setEnabled(enabled);
		m_delete.setEnabled(enabled);
	}
	
	/**
	 * Switches only the new-file and new-directory items, independently of the selection group.
	 */
	public void justifyNewOperationSelectable(boolean enabled){
		m_newFile.setEnabled(enabled);
		m_newDir.setEnabled(enabled);
	}
	
	private void BuidPopupMenu() {
		GUILang lang = Global.getGUILang();
		// The order of the add calls is the order on screen, so Move appears before Copy.
		m_moveto = new JMenuItem(lang.getStringValue("lang/explorer/popupmenu/moveto", "Move To"));
		m_parent.add(m_moveto);
		m_moveto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_explorer.moveto();
			}
		});
		m_copyto = new JMenuItem(lang.getStringValue("lang/explorer/popupmenu/copyto", "Copy To"));
		m_parent.add(m_copyto);

		m_copyto.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				m_explorer.copyto();
			}
		});
		
		// This separator and the next one split the menu into transfer, delete/rename and creation
		// groups.
		m_parent.addSeparator();
		
		m_delete = new JMenuItem(lang.getStringValue("lang/explorer/popupmenu/delete", "Delete"));
		m_parent.add(m_delete);
		// The icon path is relative to the working directory. If the image file is absent, the
		// item still shows, just without a picture.
		m_delete.setIcon(new ImageIcon("./icon/del.gif"));
		m_delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_explorer.delete();
			}
		});

		m_rename = new JMenuItem(lang.getStringValue("lang/explorer/popupmenu/rename", "Rename"));
		m_parent.add(m_rename);
		m_rename.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_explorer.rename();
			}
		});

		m_parent.addSeparator();
		
		m_newFile = new JMenuItem(lang.getStringValue("lang/explorer/popupmenu/new/newFile", "New File"));
		m_parent.add(m_newFile);
		m_newFile.setIcon(new ImageIcon("./icon/newfile.gif"));

		m_newFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_explorer.newFile();
			}
		});

		m_newDir = new JMenuItem(lang.getStringValue("lang/explorer/popupmenu/new/newDirectory", "New Directory"));
		m_parent.add(m_newDir);
		m_newDir.setIcon(new ImageIcon("./icon/newDirectory.gif"));

		m_newDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_explorer.newDirectory();
			}
		});
		
	}
}
