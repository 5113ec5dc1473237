package org.JalroRex.FITSManager.DirectoriesList;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows a favorites entry, a label that already holds the folder's name, icon and path tooltip,
 * in the list's selection colours.
 */
public class DirectoriesListCellRender implements ListCellRenderer {
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The model must hold only DirectoriesListElement values. The same element is restyled and
		// returned on every paint, so these colours stay set on it.
		DirectoriesListElement e = (DirectoriesListElement) value;
		e.setOpaque(true);
		e.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		e.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return e;
	}
}
