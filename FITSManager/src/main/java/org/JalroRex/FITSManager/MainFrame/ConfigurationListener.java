package org.JalroRex.FITSManager.MainFrame;

import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.MutableTreeNode;

/**
 * One page of the configuration dialog: its node in the tree and the view shown when it is
 * selected.
 */
public interface ConfigurationListener {
	MutableTreeNode getConfigurationNode();

	/**
	 * Receives the selection that picked this page and returns the view to display.
	 */
	JComponent getConfigurationView(TreeSelectionEvent e);
}
