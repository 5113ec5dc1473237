/*
 * Checks the FITS search tools against one indexed header card: a.fits gets OBJECT M31 with
 * comment target, while b.fits only has a file row. Each test loads both files into the shared
 * list, opens the search frame from the popup and reads the narrowed list. Simple search matches
 * names and header text, while the advanced table, the SQL wizard and SearchDialog build SQL over
 * FITSHeads and run it.
 */
package org.JalroRex.FITSManager.FITSHeads;

import static org.JalroRex.FITSManager.FitsFixtures.*;
import static org.JalroRex.FITSManager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.DirectoriesList.Activator;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperator;
import org.JalroRex.FITSManager.Util.DBOperator;
import org.junit.BeforeClass;
import org.junit.Test;

public class SearchTest {
	static File a, b;
	static FListViewOperator flvo = Global.getFListViewOperator();

	@BeforeClass
	public static void start() throws Exception {
		useMemoryDatabase();
		new Activator().start(null);
		File dir = tempDir();
		a = image(new File(dir, "a.fits"), 3, 3, false);
		b = table(new File(dir, "b.fits"));
		// a's header card as the index writes it
		new DBOperatorFITSHeads().insertHeadItem(String.valueOf(DBOperator.getFileID(a)), "0", "5", "OBJECT", "M31", "target", false);
		// Registering b gives it a file id with no header card, so header searches can only miss
		// it.
		DBOperator.getFileID(b);
	}

	private static SearchFrame open() throws Exception {
		edt(() -> flvo.loadData(Arrays.asList(a, b)));
		click(item(flvo.getPopupMenu(), "Search FITS File"));
		return window(SearchFrame.class);
	}

	@Test
	public void simpleSearchKeepsListedFilesWhoseNameOrHeaderHoldsTheText() throws Exception {
		final SearchFrame sf = open();
		final JComboBox input = findAll(sf, JComboBox.class).get(0);
		edt(() -> button(sf, "search").doClick(0)); // nothing typed yet
		assertEquals(Arrays.asList(a, b), flvo.getFiles());
		edt(() -> {
			// Lower case m31 still finds a's M31 card, so the match ignores case.
			input.setSelectedItem("m31");
			button(sf, "search").doClick(0);
		});
		assertEquals(Arrays.asList(a), flvo.getFiles());
		assertFalse(isOpen(a) || isOpen(b)); // both were read as FITS
		// The list is loaded again because the last search narrowed it to a.
		edt(() -> flvo.loadData(Arrays.asList(a, b)));
		edt(() -> {
			// B.FI matches b.fits only through its name, and in another case.
			input.setSelectedItem("B.FI");
			button(sf, "search").doClick(0);
		});
		assertEquals(Arrays.asList(b), flvo.getFiles());
		edt(() -> sf.dispose());
	}

	@Test
	public void advancedSearchGeneratesAndExecutesSqlOverTheIndex() throws Exception {
		final SearchFrame sf = open();
		edt(() -> button(sf, "Search in database").doClick(0));
		final JTable table = findAll(sf, JTable.class).get(0);
		edt(() -> {
			table.setRowSelectionInterval(0, 0);
			button(sf, "SQL Wizard").doClick(0);
		});
		SQLWizard wizard = window(SQLWizard.class);
		edt(() -> {
			button(wizard, "Keyword").doClick(0);
			button(wizard, "=").doClick(0);
			findAll(wizard, JTextArea.class).get(0).append("'OBJECT'");
			button(wizard, "Insert").doClick(0);
			button(sf, "Add").doClick(0);
			// The second row joins its condition to the first with EXCEPT.
			table.setValueAt("EXCEPT", 1, 0);
			table.setValueAt("value='M33'", 1, 1);
			button(sf, "Generate SQL").doClick(0);
		});
		JTextArea sql = findAll(sf, JTextArea.class).get(0);
		assertEquals("select fullpath from file where id in((select fileid from FITSHeads where  keyword  =expression 'OBJECT') "
				+ "EXCEPT (select fileid from FITSHeads where value='M33'))", sql.getText());
		edt(() -> {
			// The generated text is run with =expression changed to =, which keeps a, whose OBJECT
			// card is M31 and not M33.
			sql.setText(sql.getText().replace("=expression", "="));
			button(sf, "Execute SQL").doClick(0);
		});
		assertEquals(Arrays.asList(a), flvo.getFiles());
		edt(() -> sf.dispose());
	}

	@Test
	public void searchDialogBuildsConditionsFromItsTableAndSearches() throws Exception {
		final SearchDialog dlg = new SearchDialog();
		edt(() -> {
			dlg.setVisible(true);
			button(dlg, "Add Condition").doClick(0);
			button(dlg, "Add Condition").doClick(0);
			JTable t = findAll(dlg, JTable.class).get(0);
			// Column 0 feeds hduindex, column 1 keyword and column 3 comment, as the generated SQL
			// shows; filled cells of one row join with and, and the rows join with intersect.
			t.setValueAt("0", 0, 0);
			t.setValueAt("OBJECT", 0, 1);
			t.setValueAt("target", 1, 3);
			button(dlg, "Generate SQL Statement").doClick(0);
		});
		assertEquals("select fullpath from file where id in (\n\t(select fileid from FITSHeads where  hduindex=0  and  keyword='OBJECT' )"
				+ "\n intersect \n\t(select fileid from FITSHeads where  comment='target' )\n)", dlg.m_sqlArea.getText());
		edt(() -> flvo.clearData());
		edt(() -> button(dlg, "Search").doClick(0));
		assertEquals(Arrays.asList(a), flvo.getFiles());
		edt(() -> { // an empty first row leaves the second row's condition alone
			JTable t = findAll(dlg, JTable.class).get(0);
			t.setValueAt("", 0, 0);
			t.setValueAt("", 0, 1);
			button(dlg, "Generate SQL Statement").doClick(0);
			flvo.clearData();
			button(dlg, "Search").doClick(0);
		});
		assertEquals(Arrays.asList(a), flvo.getFiles());
		edt(() -> {
			dlg.m_sqlArea.setText("create table probe(x int)");
			button(dlg, "Execute SQL Statement").doClick(0);
		});
		// The count query only works if Execute ran the create statement and made the empty probe
		// table.
		assertEquals("0", query("select count(*) from probe"));
		edt(() -> dlg.dispose());
	}
}
