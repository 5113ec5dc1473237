/*
 * Checks the favorites list plugin on an in-memory database: adding a folder, listing its FITS
 * files, removing a favorite after confirmation, and indexing header cards. The folder holds an
 * image, a table with a .fit suffix, a text file and a sub-folder, so the check on listing shows
 * that only the two FITS files are kept.
 */
package org.JalroRex.FITSManager.DirectoriesList;

import static org.JalroRex.FITSManager.FitsFixtures.*;
import static org.JalroRex.FITSManager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JRadioButton;

import nom.tam.fits.Fits;

import org.JalroRex.FITSManager.Global;
import org.junit.BeforeClass;
import org.junit.Test;

public class DirectoriesListTest {
	static File dir, a, b;

	@BeforeClass
	public static void start() throws Exception {
		useMemoryDatabase();
		new Activator().start(null);
		dir = tempDir();
		a = image(new File(dir, "a.fits"), 4, 5, false);
		b = table(new File(dir, "b.fit"));
		new File(dir, "notes.txt").createNewFile();
		new File(dir, "sub").mkdir();
	}

	/**
	 * Selects the favorite whose folder name matches, on the event thread; with several matches
	 * the last one stays selected.
	 */
	private static void selectFavorite(final String name) throws Exception {
		final DirectoriesList dl = DirectoriesList.getDirectoriestList();
		edt(() -> {
			for (int i = 0; i < dl.getModel().getSize(); i++)
				if (((DirectoriesListElement) dl.getModel().getElementAt(i)).file.getName().equals(name))
					dl.setSelectedIndex(i);
		});
	}

	@Test
	public void favoritesAddListAndRemoveFolders() throws Exception {
		final DirectoriesList dl = DirectoriesList.getDirectoriestList();
		int before = dl.getModel().getSize();
		click(item(dl.getPopupMenu(), "Add Favorites"));
		choose(dir);
		assertEquals(before + 2, dl.getModel().getSize()); // the folder and its sub-folder
		assertEquals(String.valueOf(before + 2), query("select count(*) from directory where datelastmodify is not null"));

		selectFavorite(dir.getName());
		assertEquals(new HashSet<File>(Arrays.asList(a, b)), new HashSet<File>(Global.getFListViewOperator().getFiles()));
		assertTrue(Global.getMainFrame().getTitle().startsWith(dir.getName()));

		selectFavorite("sub");
		click(item(dl.getPopupMenu(), "Remove Favorites"));
		final JDialog confirm = window(JDialog.class);
		edt(() -> confirm.dispatchEvent(new WindowEvent(confirm, WindowEvent.WINDOW_CLOSING))); // closed, not answered
		// An empty task on the event thread lets the queued close finish before the size is read.
		edt(() -> {});
		assertEquals(before + 2, dl.getModel().getSize());
		click(item(dl.getPopupMenu(), "Remove Favorites"));
		answer("OK");
		assertEquals(before + 1, dl.getModel().getSize());
		assertEquals(String.valueOf(before + 1), query("select count(*) from directory"));
	}

	/** Indexes the selected favorite; an indexed one asks first and gets the given answer. */
	private static void index(String choice) throws Exception {
		click(item(DirectoriesList.getDirectoriestList().getPopupMenu(), "Index"));
		// A null choice is for a folder not yet indexed, which asks nothing before working.
		if (choice != null) {
			waitFor(JRadioButton.class);
			for (JRadioButton rb : findAll(window(OperateConfirmJDialog.class), JRadioButton.class))
				if (rb.getText().equals(choice))
					click(rb);
			answer("OK");
		}
		answer("OK"); // All work done!
	}

	/**
	 * Joins the smallest OBJECT value for i.fits with the count of such cards, so M311 means value
	 * M31 in one card and M331 means M33 in one card.
	 */
	private static String object() throws Exception {
		String where = " from FITSHeads h, file f where h.fileid=f.id and f.filename='i.fits' and keyword='OBJECT'";
		return query("select min(value)" + where) + query("select count(*)" + where);
	}

	@Test
	public void indexWritesHeaderCardsAndAnIndexedFolderAsksFirst() throws Exception {
		File d = new File(dir, "idx");
		d.mkdir();
		File i = image(new File(d, "i.fits"), 2, 2, false);
		click(item(DirectoriesList.getDirectoriestList().getPopupMenu(), "Add Favorites"));
		choose(d);
		selectFavorite("idx");
		index(null);
		assertEquals("M311", object());
		assertFalse(isOpen(i));
		// The smallest fileid in FITSHeads is the id of i.fits, so the cards were filed under that
		// file.
		assertEquals(query("select id from file where filename='i.fits'"), query("select min(fileid) from FITSHeads"));

		Fits fits = new Fits(i);
		fits.read();
		fits.getHDU(0).addValue("OBJECT", "M33", "target");
		fits.write(i);
		// The header now says M33, but only-new skips the indexed file and Cancel does nothing, so
		// M31 stays until all files are rewritten.
		index("Only index new files");
		assertEquals("M311", object());
		index("Cancel");
		assertEquals("M311", object());
		index("Rewrite all files");
		assertEquals("M331", object());
	}
}
