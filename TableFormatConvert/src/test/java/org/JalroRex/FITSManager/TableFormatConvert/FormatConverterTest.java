/*
 * Tests the three table conversion dialogs under File, Table Format Convert: FITS, VOTable and
 * other tables. Both tests share a 2 by 2 image with a table HDU and a two-row VOTable, written
 * once at setup. convert selects one file and opens a dialog. save picks a format, points the
 * output folder elsewhere, presses Save and answers the message that follows. Results are checked
 * by reading the written file back through StarTableFactory.
 */
package org.JalroRex.FITSManager.TableFormatConvert;

import static org.JalroRex.FITSManager.FitsFixtures.*;
import static org.JalroRex.FITSManager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTextField;

import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperator;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.ac.starlink.table.StarTable;
import uk.ac.starlink.table.StarTableFactory;

public class FormatConverterTest {
	static FListViewOperator flvo = Global.getFListViewOperator();
	static File dir, fits, vot;

	@BeforeClass
	public static void start() throws Exception {
		new Activator().start(null);
		dir = tempDir();
		// The fixture's extra table HDU is what the FITS dialog offers as its first check box.
		fits = image(new File(dir, "a.fits"), 2, 2, true);
		vot = new File(dir, "t.vot");
		Files.write(vot.toPath(), ("<VOTABLE><RESOURCE><TABLE><FIELD name=\"x\" datatype=\"int\"/><DATA><TABLEDATA>"
				+ "<TR><TD>1</TD></TR><TR><TD>2</TD></TR></TABLEDATA></DATA></TABLE></RESOURCE></VOTABLE>").getBytes());
	}

	/** Selects the file, opens File -> Table Format Convert -> item, and returns the dialog. */
	private static <T extends JDialog> T convert(File f, String item, Class<T> type) throws Exception {
		edt(() -> {
			flvo.loadData(Arrays.asList(f));
			flvo.getFListView().setSelectedIndex(0);
			// The menu text must be given as it appears, with its leading space and trailing dots.
			JMenu m = (JMenu) item(Global.getMainFrame().getJMenuBar().getMenu(0), " Table Format Convert...");
			m.setSelected(true);
			item(m, item).doClick(0);
			m.setSelected(false);
		});
		return window(type);
	}

	/** Picks the format and the folder, and presses Save. */
	private static void save(JDialog dlg, String format, File out) throws Exception {
		edt(() -> {
			findAll(dlg, JComboBox.class).get(0).setSelectedItem(format);
			// The output field is recognised by its default text, the source file's folder; other
			// text fields are left alone.
			for (JTextField tf : findAll(dlg, JTextField.class))
				if (tf.getText().equals(dir.getPath()))
					tf.setText(out.getPath());
		});
		click(button(dlg, "Save"));
		answer("OK");
	}

	private static long rows(File f) throws Exception {
		StarTable t = new StarTableFactory().makeStarTable(f.getPath());
		return t.getRowCount();
	}

	@Test
	public void fitsTablesAreWrittenInEveryListedFormat() throws Exception {
		FITS2_Dialog dlg = convert(fits, "FITS To ...", FITS2_Dialog.class);
		JCheckBox table = findAll(dlg, JCheckBox.class).get(0);
		// The check box names the HDU by its index, 1, and its type.
		assertEquals(".[1]_BinaryTableHDU", table.getText());
		edt(() -> table.setSelected(true));
		File out = tempDir();
		for (String format : FormatConverter.getSupportFormats().keySet()) {
			save(dlg, format, out);
			// The output name is the source name, an underscore, the HDU index and the format's
			// extension from getSupportFormats.
			assertTrue(format, new File(out, "a.fits_1." + FormatConverter.getSupportFormats().get(format)).length() > 0);
		}
		// The table HDU of the fixture has three rows.
		assertEquals(3, rows(new File(out, "a.fits_1.vot")));
		edt(() -> dlg.dispose());

		File junk = new File(dir, "junk.fits"); // no table can be read: Save still answers
		Files.write(junk.toPath(), "not FITS".getBytes());
		FITS2_Dialog bad = convert(junk, "FITS To ...", FITS2_Dialog.class);
		save(bad, "FITS", out);
		edt(() -> bad.dispose());
	}

	@Test
	public void voTablesAndOtherTablesAreConverted() throws Exception {
		VOTable2_Dialog vdlg = convert(vot, "VOTable To ...", VOTable2_Dialog.class);
		edt(() -> findAll(vdlg, JCheckBox.class).get(0).setSelected(true));
		File out = tempDir();
		save(vdlg, "FITS", out);
		// A converted VOTable uses table index 0, and FITS output gets the .fit extension.
		assertEquals(2, rows(new File(out, "t.vot_0.fit")));
		edt(() -> vdlg.dispose());
		File junk = new File(dir, "junk.vot"); // not XML: Save still answers
		Files.write(junk.toPath(), "not XML".getBytes());
		VOTable2_Dialog bad = convert(junk, "VOTable To ...", VOTable2_Dialog.class);
		save(bad, "FITS", out);
		edt(() -> bad.dispose());

		Others2_Dialog odlg = convert(new File(out, "t.vot_0.fit"), "Others To ...", Others2_Dialog.class);
		// Here the field defaults to out, the folder of the converted file, and is pointed back to
		// dir.
		edt(() -> {
			for (JTextField tf : findAll(odlg, JTextField.class))
				if (tf.getText().equals(out.getPath()))
					tf.setText(dir.getPath());
		});
		save(odlg, "CSV", dir);
		// CSV output is a header line with the column name and then one line per row, each ending
		// in a newline.
		assertEquals("x\n1\n2\n", new String(Files.readAllBytes(new File(dir, "t.vot_0.fit.csv").toPath())));
		edt(() -> odlg.dispose());
	}
}
