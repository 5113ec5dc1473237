/*
 * Owns the files the main window's list shows, the list view that renders them and the popup menu,
 * and relays list events to plugin listeners. The constructor builds the view, fills the popup
 * with its fixed items and places the view, in a scroll pane, in the main frame's body, so the
 * main frame must be reachable through Global first. Each change to the files goes through
 * addFile, which reloads the view; refresh goes to the one refresh listener if set, otherwise to a
 * plain reload.
 */
package org.JalroRex.FITSManager.FListViewOperator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;

import org.JalroRex.FITSManager.FListView.FListView;
import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;

/**
 * What the plugins use of the file list in the main window's body: its files, its selection, its
 * popup menu, its listeners and its icon provider.
 */
public class FListViewOperator {
	private List<File> m_files = new ArrayList<File>();
	private FListView m_view;
	private JPopupMenu m_popupMenu = new JPopupMenu();
	private List<FListViewOperateListener> m_listeners = new ArrayList<FListViewOperateListener>();
	private FListViewRefreshListener m_refreshListener = null;
	private FListViewGetIconListener m_iconCreator = null;

	public FListViewOperator() {
		// The view is made before the popup because the view-mode radio items read its current
		// mode.
		m_view = new FListView(this);
		buildPopupMenu();
		JScrollPane sp = new JScrollPane(m_view);
		Global.getMainFrame().add2MainBody(sp);
		Global.getMainFrame().validate();
	}

	/**
	 * Refresh, Properties and the view modes, then a separator; plugins add their items after it.
	 */
	private void buildPopupMenu() {
		GUILang lang = Global.getGUILang();
		JMenuItem item = new JMenuItem(lang.getStringValue("lang/FListView/popupmenu/refresh", "Refresh"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		m_popupMenu.add(item);
		item = new JMenuItem(lang.getStringValue("lang/FListView/popupmenu/properties", "Properties"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File f = getSelectedFile();
				if (f != null)
					new FilePropertyDialog(f).setVisible(true);
			}
		});
		m_popupMenu.add(item);
		JMenu view = new JMenu(lang.getStringValue("lang/FListView/popupmenu/view", "View"));
		ButtonGroup group = new ButtonGroup();
		// Each row gives a mode's language key suffix and English fallback; types holds the
		// matching mode at the same index.
		String[][] modes = { { "smallIcons", "Small Icons" }, { "largeIcons", "Large Icons" }, { "thumbnails", "Thumbnails" } };
		int[] types = { FListView.SMALL_ICON, FListView.LARGE_ICON, FListView.THUMBNAIL };
		for (int i = 0; i < modes.length; i++) {
			final int type = types[i];
			JRadioButtonMenuItem ri = new JRadioButtonMenuItem(lang.getStringValue("lang/FListView/popupmenu/view/" + modes[i][0], modes[i][1]));
			// Only the view's starting mode, small icons, begins selected, and the button group
			// keeps one item checked.
			ri.setSelected(type == m_view.getViewMode());
			ri.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					m_view.setViewMode(type);
				}
			});
			group.add(ri);
			view.add(ri);
		}
		m_popupMenu.add(view);
		m_popupMenu.addSeparator();
	}

	public void loadData(List<File> files) {
		addFile(files, true);
	}

	public void clearData() {
		addFile(new ArrayList<File>(), true);
	}

	/**
	 * Adds files to those shown; with isClear set the list is emptied first.
	 */
	public void addFile(List<File> files, boolean isClear) {
		if (isClear)
			m_files.clear();
		// Duplicates aren't removed, so adding a file already shown lists it twice.
		m_files.addAll(files);
		m_view.reload();
	}

	/**
	 * The live list of the files shown, in the list's order.
	 */
	public List<File> getFiles() {
		// The same list is returned, not a copy; changes made through it show only after the next
		// reload.
		return m_files;
	}

	public File[] getSelectedFiles() {
		int[] indices = m_view.getSelectedIndices();
		List<File> fs = new ArrayList<File>();
		for (int i : indices) {
			// Indices past the end are skipped, so a stale selection never reads outside the list.
			if (i < m_files.size())
				fs.add(m_files.get(i));
		}
		return fs.toArray(new File[fs.size()]);
	}

	public File getSelectedFile() {
		File[] fs = getSelectedFiles();
		// Null when nothing is selected; with several, the lowest selected index wins because the
		// indices come in ascending order.
		return fs.length > 0 ? fs[0] : null;
	}

	public boolean isFilesSelected() {
		return getSelectedFiles().length > 0;
	}

	public FListView getFListView() {
		return m_view;
	}

	public JPopupMenu getPopupMenu() {
		return m_popupMenu;
	}

	public void insertIntoPopupMenu(JMenuItem item) {
		m_popupMenu.add(item);
	}

	public void addFListViewOperatListener(FListViewOperateListener l) {
		m_listeners.add(l);
	}

	public void removeFListViewOperatListener(FListViewOperateListener l) {
		m_listeners.remove(l);
	}

	/**
	 * Tells every listener the popup is about to show, with the selected files.
	 */
	public void fireBeforeShowPopupMenu() {
		FListViewOperateEvent e = new FListViewOperateEvent(this, getSelectedFiles());
		// Listeners are called from a copy, so one of them may add or remove listeners during the
		// call.
		for (FListViewOperateListener l : new ArrayList<FListViewOperateListener>(m_listeners))
			l.beforeShowPopupMenuListener(e);
	}

	public void fireDoubleClick(File f) {
		FListViewOperateEvent e = new FListViewOperateEvent(this, new File[] { f });
		for (FListViewOperateListener l : new ArrayList<FListViewOperateListener>(m_listeners))
			l.doubleClick(e);
	}

	public void setRefreshListener(FListViewRefreshListener l) {
		// Only one refresh listener is held; setting another replaces it, and null brings back the
		// plain reload.
		m_refreshListener = l;
	}

	public void refresh() {
		if (m_refreshListener != null)
			m_refreshListener.refresh();
		else
			m_view.reload();
	}

	public void setIconCreator(FListViewGetIconListener l) {
		m_iconCreator = l;
		// Reloads so that icons already cached from the old provider are made again.
		m_view.reload();
	}

	public FListViewGetIconListener getIconCreator() {
		return m_iconCreator;
	}
}
