/*
 * Draws category tree rows as the default renderer does, then puts in the icon held by the node's
 * label, so each category shows its own icon beside its text.
 */
package org.JalroRex.FITSManager.Category;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a category node's text with the icon of its label.
 */
class CategoryTreeRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		JLabel la = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// Other nodes, such as the root, keep the default renderer's icon.
		if (value instanceof CategoryTreeMutableTreeNode)
			la.setIcon(((CategoryTreeMutableTreeNode) value).label.getIcon());
		return la;
	}
}
