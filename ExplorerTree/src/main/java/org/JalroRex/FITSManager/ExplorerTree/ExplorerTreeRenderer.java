/*
 * Draws folder tree rows with the default renderer, then sets the icon the platform's file system
 * view gives for the node's file, so each folder shows its system icon.
 */
package org.JalroRex.FITSManager.ExplorerTree;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a folder node's display name with the system icon of its folder.
 */
class ExplorerTreeRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		JLabel la = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// Other nodes keep the default icon.
		if (value instanceof ExplorerTreeMutableTreeNode)
			la.setIcon(FileSystemView.getFileSystemView().getSystemIcon(((ExplorerTreeMutableTreeNode) value).m_file));
		return la;
	}
}
