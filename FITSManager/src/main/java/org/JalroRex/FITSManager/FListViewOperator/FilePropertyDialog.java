/*
 * Builds a dialog for one file with one tab per listener in the static list, in the order they
 * were added, so tab i belongs to listener i. Each tab starts as an empty panel. Whenever a tab
 * becomes selected, its panel is emptied and its listener refills it for the file given to the
 * constructor. The first tab is filled right away by calling the change listener directly, before
 * the dialog is sized.
 */
package org.JalroRex.FITSManager.FListViewOperator;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.JalroRex.FITSManager.Global;

/**
 * Properties of one file: a tab per registered listener, filled by that listener when shown.
 */
public class FilePropertyDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every dialog, and a tab's index must equal its listener's index here. A listener
	 * added after a dialog is built gets no tab in that dialog.
	 */
	private static List<FilePropertyDialogListener> m_listeners = new ArrayList<FilePropertyDialogListener>();

	public static void addPropertyListener(FilePropertyDialogListener l) {
		m_listeners.add(l);
	}

	private JTabbedPane m_tabs = new JTabbedPane();

	public FilePropertyDialog(final File file) {
		super(Global.getMainFrame());
		setTitle(file.getName() + " - " + Global.getGUILang().getStringValue("lang/FListView/popupmenu/properties", "Properties"));
		getContentPane().add(m_tabs, BorderLayout.CENTER);
		for (FilePropertyDialogListener l : m_listeners)
			m_tabs.addTab(l.getPropertyTabbedName(), new JPanel());
		ChangeListener cl = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				int index = m_tabs.getSelectedIndex();
				if (-1 == index)
					return;
				JPanel pane = (JPanel) m_tabs.getComponentAt(index);
				// Emptying first means each showing rebuilds the page rather than stacking a
				// second copy of the content.
				pane.removeAll();
				m_listeners.get(index).showPropertyTabbedPageContent(e, pane, file);
				pane.revalidate();
			}
		};
		m_tabs.addChangeListener(cl);
		// The first addTab selected tab 0 before this listener was attached, so no event reached
		// it; this call fills that tab. With no listeners the index is -1 and the handler returns
		// at once.
		cl.stateChanged(new ChangeEvent(m_tabs));
		setSize(400, 300);
		setLocationRelativeTo(Global.getMainFrame());
	}
}
