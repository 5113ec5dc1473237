/*
 * Keeps a hidden root whose children are the nodes that plugins register. A map from each node to
 * its listener lets the selection handler find which view to place in the right pane. A view is
 * requested anew from its listener on every selection change.
 */
package org.JalroRex.FITSManager.MainFrame;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.JalroRex.FITSManager.Global;

/**
 * A tree of the pages every plugin registers; selecting a node shows that plugin's view.
 */
public class ConfigurationDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private DefaultMutableTreeNode m_root = new DefaultMutableTreeNode("root");
	private DefaultTreeModel m_model = new DefaultTreeModel(m_root);
	private JTree m_tree = new JTree(m_model);
	private JPanel m_view = new JPanel(new BorderLayout());
	/**
	 * Keyed by the node object itself. addConfiguration calls getConfigurationNode twice, so it
	 * must return the same node both times or the selected node will find no listener.
	 */
	private Map<Object, ConfigurationListener> m_listeners = new HashMap<Object, ConfigurationListener>();

	public ConfigurationDialog() {
		setTitle(Global.getGUILang().getStringValue("lang/FITSManager/configuration", "Configuration"));
		m_tree.setRootVisible(false);
		m_tree.setShowsRootHandles(true);
		m_tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				ConfigurationListener l = m_listeners.get(m_tree.getLastSelectedPathComponent());
				// When the selection is cleared or the node has no listener, the pane is just
				// emptied. revalidate lays out the changed children, and repaint clears the area
				// where the old view was drawn.
				m_view.removeAll();
				if (l != null)
					m_view.add(l.getConfigurationView(e), BorderLayout.CENTER);
				m_view.revalidate();
				m_view.repaint();
			}
		});
		JSplitPane jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(m_tree), m_view);
		jsp.setDividerLocation(160);
		getContentPane().add(jsp, BorderLayout.CENTER);
		setSize(600, 400);
	}

	public void addConfiguration(ConfigurationListener l) {
		m_listeners.put(l.getConfigurationNode(), l);
		m_model.insertNodeInto(l.getConfigurationNode(), m_root, m_root.getChildCount());
		// The root is hidden, so row 0 is the first plugin node.
		m_tree.expandRow(0);
	}
}
