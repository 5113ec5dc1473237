/*
 * Drives the category tree plugin through its GUI on an in-memory database seeded with a Stars
 * class and its Variable subclass under parent 0. The tree, the shared file list operator and the
 * temporary folder are static, so classes one test makes under self stay for the next. Helpers
 * find nodes by name from the root, select them on the event thread, and file the list's selected
 * entries through the popup's Category and Star submenus.
 */
package org.JalroRex.FITSManager.Category;

import static org.JalroRex.FITSManager.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperator;
import org.JalroRex.FITSManager.Util.DBOperator;
import org.junit.BeforeClass;
import org.junit.Test;

public class CategoryTreeTest {
	static CategoryTree tree;
	static FListViewOperator flvo = Global.getFListViewOperator();
	static File dir;

	@BeforeClass
	public static void start() throws Exception {
		useMemoryDatabase();
		DBOperatorClass.createTables();
		// The id returned for Stars becomes the parentid of Variable, giving a two-level class to
		// remove later.
		int stars = DBOperator.Insert("insert into class(parentid,name) values(0,'Stars')", "class", "id");
		DBOperator.Execute("insert into class(parentid,name) values(" + stars + ",'Variable')");
		new Activator().start(null);
		tree = CategoryTree.getClassTree();
		dir = tempDir();
	}

	private static File file(String name) throws Exception {
		File f = new File(dir, name);
		f.createNewFile();
		return f;
	}

	/**
	 * Walks down from the root, at each level taking the child whose user object equals the next
	 * name; if several match, the last wins. Only the last name may be missing, giving null, since
	 * a null in the middle is read on the next step.
	 */
	private static DefaultMutableTreeNode node(String... path) {
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) tree.getModel().getRoot();
		for (String name : path) {
			DefaultMutableTreeNode found = null;
			for (int i = 0; i < n.getChildCount(); i++)
				if (name.equals(((DefaultMutableTreeNode) n.getChildAt(i)).getUserObject()))
					found = (DefaultMutableTreeNode) n.getChildAt(i);
			n = found;
		}
		return n;
	}

	private static void select(String... path) throws Exception {
		edt(() -> tree.setSelectionPath(new TreePath(node(path).getPath())));
	}

	/** Selects the files in the list and clicks a Category or Star submenu item, as the popup shows them. */
	private static void tick(String menu, String item, File... fs) throws Exception {
		edt(() -> {
			flvo.loadData(Arrays.asList(fs));
			// The selection has to come after loadData, because reloading the list clears it; this
			// selects every given file.
			flvo.getFListView().setSelectionInterval(0, fs.length - 1);
			flvo.fireBeforeShowPopupMenu();
			JMenu m = (JMenu) item(flvo.getPopupMenu(), menu);
			// Selecting the menu fires its menu listeners, as opening it in the popup would, so
			// its items exist before one is clicked.
			m.setSelected(true);
			item(m, item).doClick(0);
			m.setSelected(false);
		});
	}

	@Test
	public void classesAreAddedRenamedAndRemovedWithTheirSubClasses() throws Exception {
		edt(() -> { // a right-click with nothing selected selects the node under the pointer
			tree.clearSelection();
			java.awt.Rectangle r = tree.getPathBounds(new TreePath(node("self").getPath()));
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, r.x + 1, r.y + 1, 1,
					true, MouseEvent.BUTTON3));
		});
		assertEquals(node("self"), tree.getLastSelectedPathComponent());
		later(() -> tree.addClass());
		input("Galaxies");
		assertNotNull(node("self", "Galaxies"));
		select("self", "Galaxies");
		later(() -> tree.renameClass());
		input("Nebulae");
		// The LIKE lookup finds only the renamed row, so the database holds the new name, and the
		// renderer below shows the same name as the row text.
		assertEquals("Nebulae", query("select name from class where name like 'Neb%'"));
		assertEquals("Nebulae", ((javax.swing.JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree,
				node("self", "Nebulae"), false, false, true, 0, false)).getText());
		File n = file("n.fits");
		// Opening the Category menu for one selected file lists the new class as a submenu item.
		edt(() -> {
			flvo.loadData(Arrays.asList(n));
			flvo.getFListView().setSelectedIndex(0);
			flvo.fireBeforeShowPopupMenu();
			JMenu m = (JMenu) item(flvo.getPopupMenu(), "Category");
			m.setSelected(true);
			m.setSelected(false);
		});
		assertNotNull(item(flvo.getPopupMenu(), "Category", "Nebulae"));

		select("self", "Stars");
		later(() -> tree.removeClass());
		answer("OK");
		assertNull(node("self", "Stars"));
		// Removing Stars also deletes its Variable subclass from the class table, while the Star
		// branch keeps its 5 children.
		assertEquals("0", query("select count(*) from class where name in ('Stars','Variable')"));
		assertEquals(5, node("Star").getChildCount());
		select("self");
		later(() -> tree.removeClass());
		answer("OK");
		assertNotNull(node("self", "Nebulae")); // the self node and its classes stay
	}

	@Test
	public void classAndStarMenusFileTheSelectionAndTheTreeListsIt() throws Exception {
		File a = file("a.fits"), b = file("b.fits"), gone = file("gone.fits");
		select("self");
		later(() -> tree.addClass());
		input("Clusters");
		tick("Category", "Clusters", a, gone);
		tick("Star", "Star Level 3", b, gone);
		tick("Star", "Star Level 3", a);
		assertEquals(DBOperator.getFileID(a), Integer.parseInt(query("select min(fileid) from fileinclass")));

		// gone is deleted from disk before its class is shown: listing drops it from the list and
		// removes its file row, as the count of 0 below shows.
		gone.delete();
		select("self", "Clusters");
		assertEquals(Arrays.asList(a), flvo.getFiles());
		select("Star", "s3");
		assertEquals(new HashSet<File>(Arrays.asList(a, b)), new HashSet<File>(flvo.getFiles()));
		assertEquals("0", query("select count(*) from file where filename='gone.fits'"));
		// a's comment row keeps level 3 from the second Star tick.
		assertEquals("3", query("select max(level) from comment c, file f where c.fileid=f.id and f.filename='a.fits'"));
	}

	@Test
	public void commentTabSavesTheSelectedFilesCommentAndSearchesComments() throws Exception {
		File c = file("c.fits"), d = file("d.fits");
		// The information panel is read from the tree's private field; its first text area is the
		// comment box, and its first text field and button run the comment search.
		InformationPanel panel = (InformationPanel) field(tree, CategoryTree.class, "m_infoPanel");
		JTextArea text = findAll(panel, JTextArea.class).get(0);
		edt(() -> {
			flvo.loadData(Arrays.asList(c, d));
			flvo.getFListView().setSelectedIndex(0);
			text.setText("bright halo");
			// Firing focus-lost by hand, as leaving the text area would, saves the comment for c,
			// the selected file.
			for (FocusListener l : text.getFocusListeners())
				l.focusLost(new FocusEvent(text, FocusEvent.FOCUS_LOST));
			flvo.getFListView().setSelectedIndex(1);
		});
		assertEquals("", text.getText());
		edt(() -> flvo.getFListView().setSelectedIndex(0));
		assertEquals("bright halo", text.getText());

		edt(() -> {
			flvo.clearData();
			findAll(panel, JTextField.class).get(0).setText("halo");
			findAll(panel, JButton.class).get(0).doClick(0);
		});
		assertEquals(Arrays.asList(c), flvo.getFiles());
	}
}
