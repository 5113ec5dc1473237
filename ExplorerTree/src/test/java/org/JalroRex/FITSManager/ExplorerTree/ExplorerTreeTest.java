/*
 * Drives the explorer tree on a temporary folder holding sub, a hidden .hid folder and a.fits with
 * the bytes of A. A listener registered once records each file operation as its verb and the first
 * file's name, in order, so the edit test can check what was told. Tests share the static tree and
 * list operator and navigate by loadPath, the address bar and the file list's popup.
 */
package org.JalroRex.FITSManager.ExplorerTree;

import static org.JalroRex.FITSManager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JTextField;

import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperator;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExplorerTreeTest {
	static ExplorerTree tree;
	static FListViewOperator flvo = Global.getFListViewOperator();
	static File dir, sub, a;
	static List<String> told = new ArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		new Activator().start(null);
		tree = ExplorerTree.getExplorerTree();
		dir = tempDir();
		sub = new File(dir, "sub");
		sub.mkdir();
		new File(dir, ".hid").mkdir(); // hidden, and shown as the setting asks by default
		a = new File(dir, "a.fits");
		Files.write(a.toPath(), "A".getBytes());
		tree.addFileOperateListener(new FileOperateListener() {
			public void movefile(FileOperateEvent e) {
				told.add("move " + e.getFile()[0].getName());
			}

			public void renamefile(FileOperateEvent e) {
				told.add("rename " + e.getFile()[0].getName());
			}

			public void copyfile(FileOperateEvent e) {
				told.add("copy " + e.getFile()[0].getName());
			}

			public void removefile(FileOperateEvent e) {
				told.add("remove " + e.getFile()[0].getName());
			}

			public void newfile(FileOperateEvent e) {
				told.add("new " + e.getFile()[0].getName());
			}
		});
	}

	/**
	 * Names of the files the list shows, as a set, since the listing order isn't checked.
	 */
	private static HashSet<String> listed() {
		HashSet<String> s = new HashSet<String>();
		for (File f : flvo.getFiles())
			s.add(f.getName());
		return s;
	}

	@Test
	public void treeListsFoldersAndKeepsBackForwardAndParentHistory() throws Exception {
		edt(() -> tree.loadPath(dir));
		assertEquals(dir, tree.getCurrentFolder());
		assertEquals(new HashSet<String>(Arrays.asList("sub", ".hid", "a.fits")), listed());
		ExplorerTreeMutableTreeNode node = (ExplorerTreeMutableTreeNode) tree.getLastSelectedPathComponent();
		// Only the two folders become child nodes; a.fits is listed but not put in the tree.
		assertEquals(2, node.getChildCount()); // the tree shows .hid beside sub
		assertEquals(dir.getAbsolutePath(), findAll(Global.getMainFrame().getToolBar(), JTextField.class).get(0).getText());

		edt(() -> flvo.fireDoubleClick(sub)); // a double-click on a folder opens it
		assertEquals(sub, tree.getCurrentFolder());
		edt(() -> tree.goBack());
		assertEquals(dir, tree.getCurrentFolder());
		edt(() -> tree.goForward());
		assertEquals(sub, tree.getCurrentFolder());
		// The parent step is recorded as a move away from sub, so after it goBack returns to sub,
		// as checked below.
		edt(() -> tree.goParent());
		assertEquals(dir, tree.getCurrentFolder());
		edt(() -> tree.goForward()); // the parent step dropped the forward history
		assertEquals(dir, tree.getCurrentFolder());
		edt(() -> tree.goBack());
		assertEquals(sub, tree.getCurrentFolder());
	}

	@Test
	public void goOnAnAddressOpensTheFolderOrStartsTheFile() throws Exception {
		final JTextField address = findAll(Global.getMainFrame().getToolBar(), JTextField.class).get(0);
		final File go = new File(sub, "go.fits");
		go.createNewFile();
		edt(() -> {
			address.setText(sub.getPath());
			button(Global.getMainFrame().getToolBar(), "Go").doClick(0);
		});
		assertEquals(sub, tree.getCurrentFolder());
		// A file path in the address bar is started by the desktop's file opener instead of being
		// opened as a folder.
		edt(() -> {
			address.setText(go.getPath());
			button(Global.getMainFrame().getToolBar(), "Go").doClick(0);
		});
		File log = new File("opened.log"); // written by stubs/bin/gnome-open
		// Polls up to 100 times, 50 ms apart, about five seconds in all, until the log names the
		// file.
		for (int i = 0; i < 100 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains(go.getPath())); i++)
			Thread.sleep(50);
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("gnome-open stand-in: open " + go.getPath()));
	}

	/**
	 * Reloads dir so the list is fresh, then selects each given file by its index; with none given
	 * the menu runs with nothing selected.
	 */
	private static void edit(String item, File... selected) throws Exception {
		edt(() -> {
			tree.loadPath(dir);
			flvo.getFListView().clearSelection();
			for (File f : selected)
				flvo.getFListView().addSelectionInterval(flvo.getFiles().indexOf(f), flvo.getFiles().indexOf(f));
		});
		click(item(flvo.getPopupMenu(), "Edit", item));
	}

	@Test
	public void editMenuMakesCopiesMovesRenamesAndDeletesFiles() throws Exception {
		File target = new File(dir, "target");
		edit("New Directory");
		// An empty task on the event thread waits for the queued creation to finish.
		edt(() -> {});
		assertTrue(new File(dir, "newDirectory").isDirectory());
		edit("New File");
		edt(() -> {});
		assertTrue(new File(dir, "newfile").isFile());
		target.mkdir();
		edit("Copy To", a);
		choose(target);
		assertArrayEquals("A".getBytes(), Files.readAllBytes(new File(target, "a.fits").toPath()));
		// Renaming onto the existing a.fits fails with a message and leaves a.fits holding A.
		edit("Rename", new File(dir, "newfile"));
		input("a.fits");
		answer("OK"); // Faild to rename the file!: a.fits is there already
		assertArrayEquals("A".getBytes(), Files.readAllBytes(a.toPath()));
		edit("Rename", new File(dir, "newfile"));
		input("b.fits");
		assertTrue(new File(dir, "b.fits").isFile());
		edit("Move To", new File(dir, "b.fits"));
		choose(target);
		assertTrue(new File(target, "b.fits").isFile() && !new File(dir, "b.fits").exists());
		// Moving a.fits into target, which already has a copy, fails and keeps a.fits listed in
		// dir.
		edit("Move To", a);
		choose(target); // which holds a copy of a.fits already
		answer("OK"); // Failed to move: [a.fits]
		assertTrue(a.exists() && listed().contains("a.fits"));
		File outside = tempDir(), kept = new File(outside, "kept.fits");
		kept.createNewFile();
		// A symbolic link to a folder outside dir, holding kept.fits, is shown after the reload
		// and deleted with the others.
		File link = Files.createSymbolicLink(new File(dir, "link").toPath(), outside.toPath()).toFile();
		edt(() -> tree.reloadCurrentFolder(false));
		edit("Delete", new File(dir, "newDirectory"), a, link);
		answer("OK");
		assertFalse(a.exists() || new File(dir, "newDirectory").exists());
		assertTrue(kept.exists() && !Files.exists(link.toPath(), LinkOption.NOFOLLOW_LINKS)); // the link goes, not its target
		// The failed move of a.fits is still told, unlike the failed rename.
		assertEquals(Arrays.asList("new newDirectory", "new newfile", "copy a.fits", "rename b.fits", "move b.fits",
				"move a.fits"), told.subList(0, 6)); // the failed rename is not told
		// The remove event names just its first file, so only the verb is checked.
		assertTrue(told.get(6).startsWith("remove "));
		edt(() -> {
			// newDirectory is called with no tree node selected; the test ends once this runs
			// through.
			tree.clearSelection(); // a click on empty tree space
			tree.newDirectory();
		});
	}
}
