/*
 * Draws a thumbnail that sketches a table's shape as a grid, one cell per row and column, black
 * lines on white, written straight into a 16-bit RGB BufferedImage.
 */
package org.JalroRex.FITSManager.IconCreator.FITSIconCreator;

import java.awt.Image;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

import nom.tam.fits.TableHDU;

/*
 * 类: TableHDUThumbnailCreator
 * 用途: 给表格类型的TableHDU产生Thumbnail
 * 
 * @see FITSIconCreator
 */

public class TableHDUThumbnailCreator {
	TableHDU m_hdu = null;

	public TableHDUThumbnailCreator(TableHDU hdu) {
		m_hdu = hdu;
	}

	public Image getImage(int width, int height) {
		int row = m_hdu.getNRows();
		int col = m_hdu.getNCols();

		int len = width * height;
		// Three shorts per pixel, R, G and B interleaved in row order, matching the pixel layout
		// of the sample model made from the color model below.
		short sa[] = new short[len * 3];
		// Cell size in pixels, at least 3. Example: width 110 and 4 columns give 109/4 = 27, so
		// lines fall at x = 0, 27, 54, 81, 108 and x = 109 is white; 50 columns give 2, raised to
		// 3, and the grid runs past the right edge.
		int xstep = col > 0 ? (width - 1) / col : 3;
		if (xstep < 3)
			xstep = 3;
		int ystep = row > 0 ? (height - 1) / row : 3;
		if (ystep < 3)
			ystep = 3;

		// Pixel extent of the grid; beyond it stays white, and the closing line at rb or cb is
		// drawn because the tests are strict.
		int rb = row * ystep;
		int cb = col * xstep;

		int i = 0, j = 0;
		while (i < len) {
			int ri = i / width;
			int ci = i % width;

			// (short) 0xffff reads as 65535 unsigned, full white; 0 is black.
			if (ri > rb)
				sa[j] = (short) 0xffff;
			else if (ci > cb)
				sa[j] = (short) 0xffff;
			else if ((ri % ystep) == 0)
				sa[j] = 0;
			else if ((ci % xstep) == 0)
				sa[j] = 0;
			else
				sa[j] = (short) 0xffff;

			sa[j + 2] = sa[j + 1] = sa[j];

			i++;
			j += 3;
		}

		ColorModel cm = new ComponentColorModel(ColorSpace
				.getInstance(ColorSpace.CS_sRGB), false, false,
				Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
		SampleModel sm = cm.createCompatibleSampleModel(width, height);
		DataBuffer db = new DataBufferUShort(sa, sa.length);
		WritableRaster r = Raster.createWritableRaster(sm, db, null);
		BufferedImage img = new BufferedImage(cm, r, false, null);

		return img;
	}
}
