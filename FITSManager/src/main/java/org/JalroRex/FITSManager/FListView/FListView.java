/*
 * Shows the operator's files as a Swing list of names, icons and full-path tooltips, reading them
 * live from the operator through a small model. Icons come from the operator's icon provider, or
 * the system icon when none is set, and are cached per file until reload. A right press selects
 * the row under the pointer, a right release fires the operator's before-popup event and shows its
 * popup, and a left double-click fires its double-click event.
 */
package org.JalroRex.FITSManager.FListView;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import org.JalroRex.FITSManager.FListViewOperator.FListViewGetIconListener;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperator;

/**
 * The list of the shown files, each with its name and the icon the icon provider gives for the
 * current view mode.
 */
public class FListView extends JList {
	private static final long serialVersionUID = 1L;

	public static final int SMALL_ICON = 1;
	public static final int LARGE_ICON = 2;
	public static final int THUMBNAIL = 4;

	private FListViewOperator m_operator;
	private int m_viewMode = SMALL_ICON;
	/** Icons already made for the current files and mode; reading a FITS file for each paint is slow. */
	private Map<File, Icon> m_icons = new HashMap<File, Icon>();

	private class FilesModel extends AbstractListModel {
		private static final long serialVersionUID = 1L;

		public int getSize() {
			return m_operator.getFiles().size();
		}

		public Object getElementAt(int index) {
			return m_operator.getFiles().get(index);
		}

		void changed() {
			// Marks every row from 0 up as changed, whatever the old or new count, since the model
			// keeps no copy of its own.
			fireContentsChanged(this, 0, Integer.MAX_VALUE);
		}
	}

	private FilesModel m_model = new FilesModel();

	public FListView(FListViewOperator operator) {
		m_operator = operator;
		setModel(m_model);
		setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				File f = (File) value;
				JLabel la = (JLabel) super.getListCellRendererComponent(list, f.getName(), index, isSelected, cellHasFocus);
				la.setIcon(getFileIcon(f));
				la.setToolTipText(f.getAbsolutePath());
				if (SMALL_ICON == m_viewMode) {
					la.setVerticalTextPosition(SwingConstants.CENTER);
					la.setHorizontalTextPosition(SwingConstants.TRAILING);
				} else {
					la.setVerticalTextPosition(SwingConstants.BOTTOM);
					la.setHorizontalTextPosition(SwingConstants.CENTER);
				}
				return la;
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (!SwingUtilities.isRightMouseButton(e))
					return;
				// A right press selects the row under the pointer unless it is already selected.
				int index = rowAt(e);
				// A press over empty space clears the selection; a press on an already selected
				// row keeps a multi-file selection intact.
				if (-1 == index)
					clearSelection();
				else if (!isSelectedIndex(index))
					setSelectedIndex(index);
			}

			public void mouseReleased(MouseEvent e) {
				if (!SwingUtilities.isRightMouseButton(e))
					return;
				// Listeners run before the popup shows, so they can fit its items to the selection
				// the press made.
				m_operator.fireBeforeShowPopupMenu();
				m_operator.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
			}

			public void mouseClicked(MouseEvent e) {
				if (2 != e.getClickCount() || !SwingUtilities.isLeftMouseButton(e))
					return;
				int index = rowAt(e);
				if (-1 != index)
					m_operator.fireDoubleClick(m_operator.getFiles().get(index));
			}
		});
	}

	private int rowAt(MouseEvent e) {
		int index = locationToIndex(e.getPoint());
		// locationToIndex gives the nearest cell even below the last row, so the bounds test turns
		// a point outside every cell into -1.
		if (-1 == index || !getCellBounds(index, index).contains(e.getPoint()))
			return -1;
		return index;
	}

	private Icon getFileIcon(File f) {
		if (m_icons.containsKey(f))
			return m_icons.get(f);
		FListViewGetIconListener creator = m_operator.getIconCreator();
		// A null icon from the provider is cached too, so the provider is asked once per file
		// until reload.
		Icon icon = creator == null ? FileSystemView.getFileSystemView().getSystemIcon(f) : creator.getIcon(f, m_viewMode);
		m_icons.put(f, icon);
		return icon;
	}

	public int getViewMode() {
		return m_viewMode;
	}

	/**
	 * Small icons stand in one column; large icons and thumbnails wrap in rows.
	 */
	public void setViewMode(int mode) {
		m_viewMode = mode;
		setLayoutOrientation(SMALL_ICON == mode ? VERTICAL : HORIZONTAL_WRAP);
		// Small icons show eight rows in one column; -1 together with wrapping lets rows fill the
		// list's width.
		setVisibleRowCount(SMALL_ICON == mode ? 8 : -1);
		reload();
	}

	/**
	 * Shows the operator's files again, with icons made anew.
	 */
	public void reload() {
		// Clearing the cache makes icons follow a new mode or provider, and the selection is
		// cleared because rows may now hold other files.
		m_icons.clear();
		clearSelection();
		m_model.changed();
		revalidate();
		repaint();
	}

	public int getSelectedItemIndex() {
		return getSelectedIndex();
	}
}
