/*
 * Drives the History plugin through the file list's popup menu: each test loads a file into the
 * shared list view, selects it, runs check in and answers the dialogs that follow. The plugin is
 * started once, against an in-memory database and with a history folder in the working folder.
 * Check-ins from earlier tests stay in the database, so each test looks only at its own file name.
 * Answers must follow the order in which the plugin shows its dialogs, or a later answer would
 * close the wrong window.
 */
package org.JalroRex.FITSManager.History;

import static org.JalroRex.FITSManager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Arrays;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperator;
import org.JalroRex.FITSManager.FListViewOperator.FilePropertyDialog;
import org.junit.BeforeClass;
import org.junit.Test;

public class HistoryTest {
	static FListViewOperator flvo = Global.getFListViewOperator();

	@BeforeClass
	public static void start() throws Exception {
		useMemoryDatabase();
		new File("history").mkdir();
		new Activator().start(null);
	}

	/**
	 * The list is loaded and the selection set on the event thread before the menu is clicked, so
	 * the check-in acts on this file. The content "first" is what recovery later has to restore.
	 */
	private static File checkIn(String name) throws Exception {
		File f = new File(tempDir(), name);
		Files.write(f.toPath(), "first".getBytes());
		edt(() -> {
			flvo.loadData(Arrays.asList(f));
			flvo.getFListView().setSelectedIndex(0);
		});
		click(item(flvo.getPopupMenu(), "History", "check in"));
		answer("OK"); // Bakup Finish!
		return f;
	}

	@Test
	public void aCheckInThatCannotCopyIsShownAndWritesNoHistory() throws Exception {
		// A backup folder that does not exist makes the copy fail. The path is set back before the
		// assertion so that later tests back up into history again.
		Global.getSystemSetting().setSetting("config/history/bakPath", "./no-such-folder");
		checkIn("x.fits"); // answers Check in failed: ...
		answer("OK"); // Bakup Finish!
		Global.getSystemSetting().setSetting("config/history/bakPath", "./history");
		// query returns the count as text; "0" shows that a failed copy adds no history row.
		assertEquals("0", query("select count(*) from history h, file f where h.fileid=f.id and f.filename='x.fits'"));
	}

	@Test
	public void checkInCopiesTheFileAndViewHistoriesRecoversIt() throws Exception {
		Thread.sleep(10);
		long before = System.currentTimeMillis();
		File a = checkIn("a.fits");
		click(item(flvo.getPopupMenu(), "History", "view histories"));
		HistoryFrame frame = window(HistoryFrame.class);
		final JTable table = findAll(frame, JTable.class).get(0);
		assertEquals(1, table.getRowCount());
		// Column 1 of the history table holds the backup's file name inside the history folder.
		// Column 2 holds the check-in time as text that Timestamp.valueOf can parse.
		File copy = new File("history", (String) table.getValueAt(0, 1));
		assertArrayEquals("first".getBytes(), Files.readAllBytes(copy.toPath()));
		// the check-in date as Derby stored it, the time of the check-in and not of the start
		assertTrue(Timestamp.valueOf((String) table.getValueAt(0, 2)).getTime() >= before);

		Files.write(a.toPath(), "changed".getBytes());
		edt(() -> table.setRowSelectionInterval(0, 0));
		// The recovery menu is a private field of the scroll pane, so it is read by reflection.
		JPopupMenu menu = (JPopupMenu) field(findAll(frame, HistoryJScrollPane.class).get(0), HistoryJScrollPane.class, "m_popMenu");
		click(item(menu, "Recovery"));
		answer("OK"); // Recovery Success!
		assertArrayEquals("first".getBytes(), Files.readAllBytes(a.toPath()));
		// With the backup renamed away the second recovery must fail. It is renamed back
		// afterwards so that Delete below can remove it.
		File away = new File(copy.getPath() + ".away");
		copy.renameTo(away);
		Files.write(a.toPath(), "changed".getBytes());
		click(item(menu, "Recovery"));
		answer("OK"); // Recovery Failed!
		assertArrayEquals("changed".getBytes(), Files.readAllBytes(a.toPath())); // a missing backup leaves the file
		away.renameTo(copy);

		// Delete must remove both the table row and the backup file.
		click(item(menu, "Delete"));
		answer("OK");
		assertEquals(0, table.getRowCount());
		assertFalse(copy.exists());
		edt(() -> frame.dispose());
	}

	@Test
	public void propertiesDialogHasAHistoryTabListingCheckIns() throws Exception {
		// The properties dialog's first table lists this file's single check-in, whose backup name
		// is the file name followed by an underscore.
		checkIn("p.fits");
		click(item(flvo.getPopupMenu(), "Properties"));
		FilePropertyDialog dlg = window(FilePropertyDialog.class);
		JTable table = findAll(dlg, JTable.class).get(0);
		assertEquals(1, table.getRowCount());
		assertTrue(((String) table.getValueAt(0, 1)).startsWith("p.fits_"));
		edt(() -> dlg.dispose());
	}
}
