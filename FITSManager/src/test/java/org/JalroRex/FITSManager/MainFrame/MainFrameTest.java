/*
 * Works the main frame's menus through the shared Global instances: the View toggles and the
 * settings they store, choosing a language and reading it back, the About dialog, and the
 * configuration dialog with a plugin page. Settings and the language singleton are shared across
 * tests, so the language test restores both at its end.
 */
package org.JalroRex.FITSManager.MainFrame;

import static org.JalroRex.FITSManager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.junit.Test;

public class MainFrameTest {
	private final MainFrame frame = Global.getMainFrame();
	private final JMenuBar bar = frame.getJMenuBar();

	@Test
	public void viewMenuHidesAndShowsToolbarAndStatusBarAndRemembers() throws Exception {
		// Each click toggles the toolbar. One click from shown hides it and stores "false" under
		// config/system/viewToolbar.
		edt(() -> item(bar, "View", "ToolBar").doClick(0));
		assertFalse(frame.getToolBar().isVisible());
		assertEquals("false", Global.getSystemSetting().getStringValue("config/system/viewToolbar", null));
		edt(() -> item(bar, "View", "Status Bar").doClick(0));
		assertFalse(frame.getStatusBar().isVisible());
		// A second click makes the status bar visible again, and the stored value follows the last
		// state, "true".
		edt(() -> item(bar, "View", "Status Bar").doClick(0));
		assertTrue(frame.getStatusBar().isVisible());
		assertEquals("true", Global.getSystemSetting().getStringValue("config/system/viewStatusbar", null));
	}

	@Test
	public void languageChoiceIsStoredAndUsedAtTheNextStart() throws Exception {
		// The action waits for a dialog to be acknowledged, so the click is queued and the dialog
		// is answered with OK. The stored short name is "zh", the second entry in
		// strGUILangShortNames.
		click(item(bar, "Option", "Language", "中文"));
		answer("OK");
		assertEquals("zh", Global.getSystemSetting().getStringValue("config/lang/shortName", null));

		// GUILang looks for ./lang/<short name>.xml relative to the working directory, so the
		// Chinese file is copied there.
		new File("lang").mkdirs();
		Files.copy(new File("../../../distribution/src/main/dist/lang/zh.xml").toPath(), new File("lang/zh.xml").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		setField(null, GUILang.class, "instance", null); // the next start reads the language anew
		// The new instance reads config/lang/shortName, which is "zh", and loads ./lang/zh.xml.
		GUILang lang = Global.getGUILang();
		assertEquals("文件", lang.getStringValue("lang/FITSManager/menu/file", "File"));
		// assertSame holds because the constructor assigns the array element itself.
		assertSame(lang.strGUILanguages[1], lang.strGUILanguageName);
		// A key that is missing from the file gives the caller's default.
		assertEquals("Not translated", lang.getStringValue("lang/FITSManager/menu/none", "Not translated"));
		// Restores English and clears the singleton, so later tests get English texts.
		Global.getSystemSetting().setSetting("config/lang/shortName", "en");
		setField(null, GUILang.class, "instance", null);
	}

	@Test
	public void aboutShowsTheDialogAndOkClosesIt() throws Exception {
		click(item(bar, "About", "About FITS Manager"));
		AboutDialog dlg = window(AboutDialog.class);
		assertEquals("FITS Manager", findAll(dlg, JLabel.class).get(0).getText());
		answer("OK");
		assertFalse(dlg.isShowing());
	}

	@Test
	public void configurationDialogShowsThePageOfTheSelectedNode() throws Exception {
		final JLabel view = new JLabel("plugin page");
		final DefaultMutableTreeNode node = new DefaultMutableTreeNode("Plugin");
		Global.getConfigurationDialog().addConfiguration(new ConfigurationListener() {
			public MutableTreeNode getConfigurationNode() {
				return node;
			}

			public JComponent getConfigurationView(TreeSelectionEvent e) {
				return view;
			}
		});
		click(item(bar, "Option", "Configuration"));
		final ConfigurationDialog dlg = window(ConfigurationDialog.class);
		final JTree tree = findAll(dlg, JTree.class).get(0);
		// Selecting the node's path fires the tree listener, which finds the listener by node and
		// puts its view in the right pane. isShowing is read on the event thread.
		edt(() -> tree.setSelectionPath(new TreePath(node.getPath())));
		assertTrue(edt((Callable<Boolean>) () -> view.isShowing()));
		edt(() -> dlg.dispose());
	}
}
