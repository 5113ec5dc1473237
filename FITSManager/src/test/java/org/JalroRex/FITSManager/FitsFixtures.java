package org.JalroRex.FITSManager;

import java.io.File;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTable;
import nom.tam.fits.Fits;

/**
 * Small FITS files for the tests, written with nom.tam.
 */
public class FitsFixtures {
	/** A gradient image of the given size, plus a binary table HDU when withTable is set. */
	public static File image(File f, int rows, int cols, boolean withTable) throws Exception {
		// Each pixel holds i + j, e.g. data[2][3] is 5.
		float[][] data = new float[rows][cols];
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				data[i][j] = i + j;
		Fits fits = new Fits();
		BasicHDU<?> hdu = Fits.makeHDU(data);
		// Tests can read this OBJECT card back from the image HDU.
		hdu.addValue("OBJECT", "M31", "target");
		fits.addHDU(hdu);
		if (withTable)
			fits.addHDU(table());
		fits.write(f);
		return f;
	}

	/** A binary table of three rows behind an empty primary HDU. */
	public static File table(File f) throws Exception {
		Fits fits = new Fits();
		fits.addHDU(table());
		fits.write(f);
		return f;
	}

	private static BasicHDU<?> table() throws Exception {
		// The table is built from columns, an int column and a double column, of three rows each.
		BasicHDU<?> hdu = Fits.makeHDU(new BinaryTable(new Object[] { new int[] { 1, 2, 3 }, new double[] { 1.5, 2.5, 3.5 } }));
		hdu.addValue("EXTNAME", "STARS", "table name");
		return hdu;
	}
}
