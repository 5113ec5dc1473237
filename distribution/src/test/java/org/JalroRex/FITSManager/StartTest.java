/*
 * Starts the program once with no settings document and keeps its main window in a static field
 * that every test and helper reads. The tests check that every listed bundle is ACTIVE and that
 * its tabs and menu items are present. They switch plugins off and on through the Plugins Control
 * menu and follow the bundle states and tabs. They also open the Configuration dialog to check the
 * bundles table and the SAMP checkbox. All tests share one running program, so state that one test
 * changes stays for the tests after it.
 */
package org.JalroRex.FITSManager;

import static org.JalroRex.FITSManager.Equinox.*;
import static org.JalroRex.FITSManager.TestSupport.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
	static JFrame frame;

	@BeforeClass
	public static void startProgram() throws Exception {
		start(null);
		states();
		frame = mainFrame();
	}

	/**
	 * Titles in tab index order, used to see which plugins have added pages.
	 */
	private static List<String> titles(JTabbedPane tp) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < tp.getTabCount(); i++)
			l.add(tp.getTitleAt(i));
		return l;
	}

	@Test
	public void everyBundleStartsAndTheMainWindowHoldsThePlugins() throws Exception {
		Map<String, String> states = states();
		for (String b : new String[] { "FITSManager", "DirectoriesList", "IconCreator", "Category", "ExplorerTree", "History",
				"PluginStarter", "SAMP", "TableFormatConvert", "Update" })
			assertEquals(b + " " + states, "ACTIVE", states.get(b));
		// The checks rely on the order findAll returns: the first pane holds the plugin pages and
		// the second holds only Comment.
		List<JTabbedPane> tabs = findAll(frame, JTabbedPane.class);
		assertTrue(titles(tabs.get(0)).containsAll(Arrays.asList("Favorites", "Explorer", "Category")));
		assertEquals(Arrays.asList("Comment"), titles(tabs.get(1)));
		JMenuBar bar = frame.getJMenuBar();
		assertNotNull(item(bar, "File", "SAMP"));
		// The leading space is part of the menu text being matched.
		assertNotNull(item(bar, "File", " Table Format Convert..."));
		assertNotNull(item(bar, "Option", "Plugins Control"));
		assertNotNull(item(bar, "About", "Update"));
		assertNotNull(item(bar, "About", "More Info"));
	}

	/**
	 * Returns the checkbox whose text contains "- name" followed by a tab, or null if there is
	 * none. It runs on the event thread through edt.
	 */
	private static JCheckBoxMenuItem plugin(String name) throws Exception {
		return edt(() -> {
			JMenu m = (JMenu) item(frame.getJMenuBar(), "Option", "Plugins Control");
			// Deselecting first makes the next select a real change, even if the menu was left
			// selected.
			m.setSelected(false);
			m.setSelected(true); // the menu lists the bundles as it opens
			for (JCheckBoxMenuItem i : findAll(m, JCheckBoxMenuItem.class))
				if (i.getText().contains("- " + name + "\t"))
					return i;
			return null;
		});
	}

	@Test
	public void pluginsControlStopsAndStartsAPlugin() throws Exception {
		JCheckBoxMenuItem category = plugin("Category");
		assertTrue(category.isSelected());
		// FITSManager gets no entry, so it cannot be switched off from this menu.
		assertNull(plugin("FITSManager"));
		// doClick(0) toggles the item at once. Stopping Category should leave it RESOLVED and
		// remove its tab.
		edt(() -> category.doClick(0));
		assertEquals("RESOLVED", states().get("Category"));
		assertFalse(titles(findAll(frame, JTabbedPane.class).get(0)).contains("Category"));
		// The item is looked up again rather than reusing the earlier reference, and it must now
		// show as deselected.
		JCheckBoxMenuItem again = plugin("Category");
		assertFalse(again.isSelected());
		edt(() -> again.doClick(0));
		assertEquals("ACTIVE", states().get("Category"));
		assertTrue(titles(findAll(frame, JTabbedPane.class).get(0)).contains("Category"));
		// Each plugin is switched off and back on. The File entries checked below must be present
		// again afterwards.
		for (String name : new String[] { "SAMP", "TableFormatConvert" }) {
			JCheckBoxMenuItem off = plugin(name);
			edt(() -> off.doClick(0));
			JCheckBoxMenuItem on = plugin(name);
			edt(() -> on.doClick(0));
		}
		assertNotNull(item(frame.getJMenuBar(), "File", "SAMP"));
		assertNotNull(item(frame.getJMenuBar(), "File", " Table Format Convert..."));
	}

	/**
	 * Only the root's direct children are searched. If no user object equals name, the selection
	 * is left as it was.
	 */
	private static void selectPage(JTree tree, String name) throws Exception {
		edt(() -> {
			TreeNode root = (TreeNode) tree.getModel().getRoot();
			for (int i = 0; i < root.getChildCount(); i++)
				if (name.equals(((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject()))
					tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(i)).getPath()));
		});
	}

	@Test
	public void configurationDialogHasThePluginsPagesWithBundlesTableAndSampBox() throws Exception {
		click(item(frame.getJMenuBar(), "Option", "Configuration"));
		JTree tree = waitFor(JTree.class);
		JDialog dlg = (JDialog) javax.swing.SwingUtilities.getWindowAncestor(tree);
		selectPage(tree, "Plug-ins Control");
		JTable bundles = findAll(dlg, JTable.class).get(0);
		// The table must have one row for each bundle the framework context reports.
		assertEquals(((Object[]) call(context, "getBundles")).length, bundles.getRowCount());
		assertEquals("State", bundles.getColumnName(3));
		selectPage(tree, "SAMP");
		// The first checkbox on the SAMP page is taken as the auto-connect option. After a start
		// with no settings it is selected.
		JCheckBox auto = findAll(dlg, JCheckBox.class).get(0);
		assertTrue(auto.isSelected());
		edt(() -> auto.doClick(0));
		// The click is saved to the settings at once, read back here through reflection.
		assertEquals("false", setting("config/samp/autoConnectHub"));
		// Disposed so the dialog does not stay open for later tests.
		edt(() -> dlg.dispose());
	}

	/** A value of the running program's settings. */
	private static String setting(String key) throws Exception {
		for (Object b : (Object[]) call(context, "getBundles")) {
			if ("FITSManager".equals(call(b, "getSymbolicName"))) {
				// Global is loaded through the FITSManager bundle itself, so the settings read are
				// the ones the running program holds.
				Class<?> global = (Class<?>) b.getClass().getMethod("loadClass", String.class).invoke(b, "org.JalroRex.FITSManager.Global");
				Object ss = global.getMethod("getSystemSetting").invoke(null);
				return (String) ss.getClass().getMethod("getStringValue", String.class, String.class).invoke(ss, key, null);
			}
		}
		// Also null when no FITSManager bundle is found. The lookup above passes null as its
		// default.
		return null;
	}
}
