/*
 * Tests the icon creator plugin, mostly through the list view's icon listener and, for scaling,
 * through ImageHDUThumbnailCreator directly. List icons are identified by their ImageIcon
 * description, which holds the path of the gif that was chosen. Thumbnails are checked by their
 * size and by pixel colours. A type of 4 is the one that yields thumbnails in these tests.
 */
package org.JalroRex.FITSManager.IconCreator;

import static org.JalroRex.FITSManager.FitsFixtures.*;
import static org.JalroRex.FITSManager.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nom.tam.fits.Fits;
import nom.tam.fits.ImageHDU;

import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.FListViewOperator.FListViewGetIconListener;
import org.JalroRex.FITSManager.IconCreator.FITSIconCreator.ImageHDUThumbnailCreator;
import org.junit.BeforeClass;
import org.junit.Test;

public class IconCreatorTest {
	static File dir;
	static FListViewGetIconListener icons;

	@BeforeClass
	public static void start() throws Exception {
		new Activator().start(null);
		icons = Global.getFListViewOperator().getIconCreator();
		dir = tempDir();
	}

	/**
	 * The cast throws if no ImageIcon comes back, so this is only used for files that are expected
	 * to get one.
	 */
	private static String icon(File f, int type) {
		return ((ImageIcon) icons.getIcon(f, type)).getDescription();
	}

	@Test
	public void fitsIconsFollowTheFirstHduTypeAndTheHduCount() throws Exception {
		File i = image(new File(dir, "i.fits"), 4, 4, false);
		// A single image HDU gives fitsi and an image followed by a table gives fitsim. An
		// unreadable .fits file falls back to fits.gif, and a file that is neither FITS nor
		// VOTable gets no ImageIcon at all.
		assertEquals("./icon/fitsi.gif", icon(i, 1));
		assertFalse(isOpen(i));
		assertEquals("./icon/fitsim.gif", icon(image(new File(dir, "it.FIT"), 4, 4, true), 2));
		File junk = new File(dir, "junk.fits");
		Files.write(junk.toPath(), "not FITS".getBytes());
		assertEquals("./icon/fits.gif", icon(junk, 1));
		assertEquals("./icon/vot.gif", icon(new File(dir, "t.vot"), 4));
		assertFalse(icons.getIcon(new File(dir, "t.txt"), 1) instanceof ImageIcon);
	}

	@Test
	public void thumbnailsDrawTheImageOrATableGrid() throws Exception {
		File thumb = image(new File(dir, "thumb.fits"), 20, 30, false);
		Icon img = icons.getIcon(thumb, 4);
		// The thumbnail of a 20 by 30 image must be 110 pixels wide.
		assertEquals(110, img.getIconWidth());
		assertFalse(isOpen(thumb));
		BufferedImage grid = (BufferedImage) ((ImageIcon) icons.getIcon(table(new File(dir, "tab.fits")), 4)).getImage();
		assertEquals(0, grid.getRGB(0, 0) & 0xffffff); // a grid line
		assertEquals(0xffffff, grid.getRGB(5, 5) & 0xffffff); // inside the first cell
	}

	private static BufferedImage scaled(int rows, int cols) throws Exception {
		File f = image(new File(dir, rows + "x" + cols + ".fits"), rows, cols, false);
		// The fixture image is read back from HDU 0 and scaled to 60 by 40 pixels.
		ImageHDU hdu = (ImageHDU) new Fits(f).getHDU(0);
		return (BufferedImage) new ImageHDUThumbnailCreator(hdu).getScaleImage(60, 40);
	}

	/** The columns of the image that hold a white point. */
	private static int whiteColumns(BufferedImage img) {
		// Each column is counted once, at its first white pixel, so the result is never more than
		// the width.
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if ((img.getRGB(x, y) & 0xffffff) == 0xffffff) {
					n++;
					break;
				}
		return n;
	}

	@Test
	public void imagesAreGreyAndLongRowsOrColumnsArePlottedAsSpectra() throws Exception {
		// A 20 by 30 image is drawn as a picture filling the whole 60 by 40 target.
		BufferedImage image = scaled(20, 30);
		assertEquals(60, image.getWidth());
		assertEquals(40, image.getHeight());
		int rgb = image.getRGB(30, 20);
		// Equal blue and green bytes show a grey pixel, and a non-zero value shows it is not
		// black.
		assertTrue((rgb & 0xff) == ((rgb >> 8) & 0xff) && (rgb & 0xff) != 0);
		assertNotEquals(image.getRGB(0, 0), image.getRGB(59, 39));
		assertEquals(0, image.getRGB(59, 0) & 0xffffff); // the brightest corner at the top is black
		assertEquals(60, whiteColumns(scaled(2, 300))); // a curve across the width
		assertEquals(41, whiteColumns(scaled(300, 2))); // a curve over as many columns as the height, 40
	}
}
