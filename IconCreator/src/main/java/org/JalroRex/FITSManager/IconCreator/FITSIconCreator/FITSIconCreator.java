/*
 * Supplies list-view icons for FITS files: the singleton registers itself with IconCreator for the
 * fit and fits suffixes, and getIcon is then called for each file and icon type. Small and large
 * icons come from a fixed set keyed by the type of the first HDU and by whether a second HDU
 * exists. Thumbnails open the file, pick one HDU to draw and hand it to a thumbnail creator for
 * that HDU type. Both paths pass the Fits to SafeClose once its HDUs are read, and read errors
 * print a trace and fall back to a default or null icon.
 */
package org.JalroRex.FITSManager.IconCreator.FITSIconCreator;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import nom.tam.fits.AsciiTableHDU;
import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.ImageHDU;
import nom.tam.fits.RandomGroupsHDU;
import nom.tam.fits.TableHDU;
import nom.tam.fits.UndefinedHDU;
import nom.tam.util.SafeClose;

import org.JalroRex.FITSManager.FListView.FListView;
import org.JalroRex.FITSManager.FListViewOperator.FListViewGetIconListener;
import org.JalroRex.FITSManager.IconCreator.IconCreator;
import org.JalroRex.FITSManager.SystemSetting;

/*
 * 类: FITSIconCreator
 * 用途: FITS类型文件的图标生成类，已注册.fit .fits两个后缀名的生成器
 * 
 * @see IconCreator
 */

public class FITSIconCreator extends FListViewGetIconListener {
	/**
	 * Sole instance, set by the private constructor and cleared by dispose; getFITSIconCreator
	 * uses its null state to decide whether to build and register a new one.
	 */
	private static FITSIconCreator m_instance = null;

	/**
	 * Forces creation, so the fit and fits suffixes are registered with IconCreator before any
	 * file is shown.
	 */
	public static void initialize() {
		getFITSIconCreator();
	}

	/**
	 * Unregisters both suffixes and drops the instance, so a later getFITSIconCreator call builds
	 * a fresh one and registers it again; the null check makes a second call harmless.
	 */
	public static void dispose() {
		if (m_instance == null)
			return;

		IconCreator ic = IconCreator.getIconCreator();
		ic.removeSuffixCreator("fit");
		ic.removeSuffixCreator("fits");

		m_instance = null;
	}

	/**
	 * The constructor stores itself in m_instance, so the result of new is not needed here.
	 */
	public static FITSIconCreator getFITSIconCreator() {
		if (m_instance == null)
			new FITSIconCreator();
		return m_instance;
	}

	/**
	 * Thumbnail size in pixels, read from settings once when the class loads (default 110 by 110)
	 * and passed to the image and table thumbnail creators.
	 */
	private static int thumbnailsWidth = SystemSetting.getSystemSetting()
			.getIntValue("config/icon/thumbnail/width", 110);
	private static int thumbnailsHeight = SystemSetting.getSystemSetting()
			.getIntValue("config/icon/thumbnail/height", 110);

	/**
	 * The icon fields below are initialized before this body runs, so the instance has all its
	 * icons loaded by the time it is registered.
	 */
	private FITSIconCreator() {
		m_instance = this;

		IconCreator ic = IconCreator.getIconCreator();
		ic.addSuffixCreator("fit", this);
		ic.addSuffixCreator("fits", this);
	}

	/**
	 * Icon pairs for each first-HDU kind, loaded from settings paths when the instance is built;
	 * plain names are for single-HDU files and names ending in m for files with a second HDU,
	 * while fits and fitsm cover a first HDU that is unreadable or of another kind.
	 */
	Icon iconFits = new ImageIcon(SystemSetting.getSystemSetting()
			.getStringValue("config/icons/fits", "./icon/fits.gif"));
	Icon iconFitsm = new ImageIcon(SystemSetting.getSystemSetting()
			.getStringValue("config/icons/fitsm", "./icon/fitsm.gif"));

	Icon iconFitsa = new ImageIcon(SystemSetting.getSystemSetting()
			.getStringValue("config/icons/fitsa", "./icon/fitsa.gif"));
	Icon iconFitsam = new ImageIcon(SystemSetting.getSystemSetting()
			.getStringValue("config/icons/fitsam", "./icon/fitsam.gif"));

	Icon iconFitsi = new ImageIcon(SystemSetting.getSystemSetting()
			.getStringValue("config/icons/fitsi", "./icon/fitsi.gif"));
	Icon iconFitsim = new ImageIcon(SystemSetting.getSystemSetting()
			.getStringValue("config/icons/fitsim", "./icon/fitsim.gif"));

	Icon iconFitsr = new ImageIcon(SystemSetting.getSystemSetting()
			.getStringValue("config/icons/fitsr", "./icon/fitsr.gif"));
	Icon iconFitsrm = new ImageIcon(SystemSetting.getSystemSetting()
			.getStringValue("config/icons/fitsrm", "./icon/fitsrm.gif"));

	Icon iconFitst = new ImageIcon(SystemSetting.getSystemSetting()
			.getStringValue("config/icons/fitst", "./icon/fitst.gif"));
	Icon iconFitstm = new ImageIcon(SystemSetting.getSystemSetting()
			.getStringValue("config/icons/fitstm", "./icon/fitstm.gif"));

	@Override
	public Icon getIcon(File f, int iconType) {
		switch (iconType) {
		// Any other type falls back to the platform's icon for the file.
		default:
			return FileSystemView.getFileSystemView().getSystemIcon(f);

		// small and large icons, chosen by the type of the first HDU
		case FListView.SMALL_ICON:
		case FListView.LARGE_ICON:
			// A file counts as multi-HDU only if a second HDU can be read; if the file cannot be
			// opened, isMulti still ends up false because hdu2 stays null.
			boolean isMulti = true;
			Fits fit = null;
			try {
				fit = new Fits(f);
			} catch (FitsException e) {
				e.printStackTrace();
			}

			BasicHDU hdu = null;
			try {
				if (fit != null)
					hdu = fit.getHDU(0);
			} catch (FitsException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Exceptions are swallowed here, so an error, like a missing second HDU, leaves hdu2
			// null and marks the file single-HDU.
			BasicHDU hdu2 = null;
			try {
				if (fit != null)
					hdu2 = fit.getHDU(1);
			} catch (FitsException e) {
			} catch (IOException e) {
			}
			// Closed before the type checks, which look only at the HDU objects already read.
			SafeClose.close(fit);
			if (hdu2 == null)
				isMulti = false;

			// For example, a first HDU that is a BinaryTableHDU with a second HDU present gives
			// iconFitstm; any other first-HDU type, or none, falls through to iconFits or
			// iconFitsm.
			if (hdu != null) {
				if (hdu instanceof ImageHDU) {
					if (isMulti)
						return iconFitsim;
					else
						return iconFitsi;
				}

				if (hdu instanceof AsciiTableHDU) {
					if (isMulti)
						return iconFitsam;
					else
						return iconFitsa;
				}

				if (hdu instanceof BinaryTableHDU) {
					if (isMulti)
						return iconFitstm;
					else
						return iconFitst;
				}

				if (hdu instanceof RandomGroupsHDU) {
					if (isMulti)
						return iconFitsrm;
					else
						return iconFitsr;
				}
			}
			if (isMulti)
				return iconFitsm;
			else
				return iconFits;

		// thumbnail
		case FListView.THUMBNAIL:
			return createThumbnail(f);
		}
	}

	/**
	 * Draws the first image HDU with axes, else the first table HDU with axes, else HDU 0. The
	 * Fits stays open until the thumbnail is built and is closed in the finally block; a read
	 * error yields null.
	 */
	private Icon createThumbnail(File f) {
		Fits fit = null;
		try {
			fit = new Fits(f);
			Object o = findFirstImageHDU(fit);
			if (o == null) {
				o = findFirstTableHDU(fit);
				if (o == null)
					o = fit.getHDU(0);
			}
			if (o == null)
				return null;
			if (o instanceof ImageHDU) {
				return createImageThumbnail((ImageHDU) o);
			}
			if (o instanceof TableHDU) {
				return createTableThumbnail((TableHDU) o);
			}
			if (o instanceof RandomGroupsHDU) {
				return createRandomGroupsThumbnail((RandomGroupsHDU) o);
			}
			if (o instanceof UndefinedHDU) {
				return createUndefinedThumbnail((UndefinedHDU) o);
			}
			// An HDU of a kind none of the creators handle shows the platform's icon.
			return FileSystemView.getFileSystemView().getSystemIcon(f);
		} catch (FitsException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			SafeClose.close(fit);
		}

		return null;
	}

	private Icon createUndefinedThumbnail(UndefinedHDU hdu) {
		return UndefinedHDUThumbnailCreator.getIcon();
	}

	/**
	 * Walks HDUs from index 0 until getHDU yields null and returns the first ImageHDU whose axes
	 * are set, skipping those without. A read error ends the scan with null, so createThumbnail
	 * moves on to tables.
	 */
	private ImageHDU findFirstImageHDU(Fits fits) {
		try {
			int i = 0;
			BasicHDU hdu = fits.getHDU(i);

			while (hdu != null) {
				if (hdu instanceof ImageHDU)
					if (((ImageHDU) hdu).getAxes() != null) {
						return (ImageHDU) hdu;
					}

				i++;
				hdu = fits.getHDU(i);
			}
		} catch (FitsException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same scan as findFirstImageHDU but for TableHDU, which covers both ASCII and binary tables.
	 */
	private TableHDU findFirstTableHDU(Fits fits) {
		try {
			int i = 0;
			BasicHDU hdu = fits.getHDU(i);
			while (hdu != null) {
				if (hdu instanceof TableHDU)
					if (((TableHDU) hdu).getAxes() != null) {
						return (TableHDU) hdu;
					}

				i++;
				hdu = fits.getHDU(i);
			}
		} catch (FitsException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * A null scaled image becomes a null icon rather than an empty ImageIcon.
	 */
	private Icon createImageThumbnail(ImageHDU hdu) {
		ImageHDUThumbnailCreator ihv = new ImageHDUThumbnailCreator(hdu);
		Image img = ihv.getScaleImage(thumbnailsWidth, thumbnailsHeight);
		if (img == null)
			return null;
		return new ImageIcon(img);
	}

	private Icon createRandomGroupsThumbnail(RandomGroupsHDU hdu) {
		return RandomGroupsHDUThumbnailCreator.getIcon();
	}

	/**
	 * Sketches the table's row and column counts as a grid at the configured thumbnail size.
	 */
	private Icon createTableThumbnail(TableHDU hdu) {
		TableHDUThumbnailCreator btv = new TableHDUThumbnailCreator(hdu);
		Image img = btv.getImage(thumbnailsWidth, thumbnailsHeight);
		return new ImageIcon(img);
	}
}
