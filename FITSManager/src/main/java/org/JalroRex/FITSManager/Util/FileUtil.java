/*
 * Gathers stateless file helpers for naming, size text, checksums and archive writing. zip walks
 * directories by recursing through zipFolder and zipFile, which all write entries into one shared
 * ZipOutputStream. Entry paths are built from folder names as the walk descends. The only shared
 * state is a FileSystemView and a reference type description computed once at class load.
 */
package org.JalroRex.FITSManager.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.filechooser.FileSystemView;

public class FileUtil {
	private static FileSystemView m_fsv = FileSystemView.getFileSystemView();
	/**
	 * The type description of the first entry that getFiles returns for the home directory, used
	 * as the mark of a system folder.
	 */
	private static String strSystemFolder = m_fsv.getSystemTypeDescription(m_fsv.getFiles(m_fsv.getHomeDirectory(),
			false)[0]);

	/**
	 * True only when f has exactly the reference description; a null description on either side
	 * gives false.
	 */
	public static boolean isSystemFile(File f) {
		if (strSystemFolder == null)
			return false;
		String description = m_fsv.getSystemTypeDescription(f);
		if (description == null)
			return false;
		if (strSystemFolder.equals(description))
			return true;
		return false;
	}

	/**
	 * Text after the last dot, lowercased: M31.FITS gives fits, .hidden gives hidden, and a name
	 * with no dot or a trailing dot gives an empty string.
	 */
	public static String getFileSuffix(File f) {
		String name = f.getName();
		int index = name.lastIndexOf(".");
		if (-1 == index)
			return "";
		return name.substring(index + 1).toLowerCase();
	}

	/**
	 * Picks the unit by integer division, e.g. 1536 / 1024 is 1 but 1536 / 1048576 is 0, giving
	 * 1.50 KB. The TB boundary uses a long literal so 2^40 does not overflow int.
	 */
	public static String fileSize2String(long len) {
		if (0 == len / 1024)
			return String.valueOf(len) + "  " + "B";
		else if (0 == len / (1024 * 1024))
			return String.format("%.2f %s", len / 1024.0, "KB");
		else if (0 == len / (1024 * 1024 * 1024))
			return String.format("%.2f %s", len / (1024.0 * 1024.0), "MB");
		else if (0 == len / (1024 * 1024 * 1024 * 1024l))
			return String.format("%.2f %s", len / (1024.0 * 1024.0 * 1024.0), "GB");
		return String.format("%.2f %s", len / (1024.0 * 1024.0 * 1024.0 * 1024.0), "TB");
	}

	/**
	 * C:\My Data\a.fits becomes C:/My Data/a.fits, splits into C:, My Data and a.fits, and encodes
	 * to C%3A/My+Data/a.fits. Spaces then become %20 and %3A becomes a colon, giving protocol +
	 * C:/My%20Data/a.fits. A real plus was already encoded as %2B.
	 */
	public static String path2URL(String strPath, String protocol) {
		String result = strPath.replace("\\", "/");
		String[] parts = result.split("/");
		result = "";
		int len = parts.length - 1;
		for (int i = 0; i <= len; i++) {
			try {
				result += URLEncoder.encode(parts[i], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (i < len)
				result += "/";
		}
		result = protocol + result;
		result = result.replace("+", "%20");
		result = result.replace("%3A", ":");
		return result;
	}

	/**
	 * An empty string is the failure result.
	 */
	public static String getFileMD5String(File f) {
		try {
			return FileMD5.getFileMD5String(f);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getFileCRC32String(File f) {
		try (FileInputStream fis = new FileInputStream(f)) {
			CRC32 crc32 = new CRC32();
			CheckedInputStream cis = new CheckedInputStream(fis, crc32);
			// The loop body is empty because reading alone feeds the CRC32.
			while ((cis.read()) != -1) {
			}
			// Hex without leading zeros: a checksum of 0xABCD gives ABCD.
			return Long.toHexString(crc32.getValue()).toUpperCase();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Top-level files go to the archive root and folders go under their own name; entries that are
	 * neither are skipped. Failures inside zipFile are printed and do not change the returned
	 * value.
	 */
	public static boolean zip(File[] fs, File out) {
		try {
			FileOutputStream os = new FileOutputStream(out);
			ZipOutputStream zos = new ZipOutputStream(os);
			for (File f : fs) {
				if (f.isFile())
					zipFile(f, "", zos);
				else if (f.isDirectory())
					zipFolder(f, "", zos);
			}
			zos.flush();
			zos.close();
			os.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * zipPath is empty at the root or ends with a slash, so names join cleanly.
	 */
	private static boolean zipFile(File f, String zipPath, ZipOutputStream zos) {
		ZipEntry ze = new ZipEntry(zipPath + f.getName());
		ze.setSize(f.length());
		ze.setTime(f.lastModified());
		try {
			zos.putNextEntry(ze);

			InputStream is = new BufferedInputStream(new FileInputStream(f));
			byte[] buffer = new byte[1024 * 5];
			int len;
			while ((len = is.read(buffer)) != -1)
				zos.write(buffer, 0, len);
			is.close();
			zos.closeEntry();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Nesting builds paths such as data/raw/a.fits; hidden files are left out, and a folder with
	 * no files adds no entry.
	 */
	private static boolean zipFolder(File folder, String zipPath, ZipOutputStream zos) {
		File[] fs = FileSystemView.getFileSystemView().getFiles(folder, true);
		String path = zipPath + folder.getName() + "/";
		for (File f : fs) {
			if (f.isFile())
				zipFile(f, path, zos);
			else if (f.isDirectory())
				zipFolder(f, path, zos);
		}
		return true;
	}

	public static boolean gzip(File f, File out) {
		if (!f.isFile())
			return false;
		try (FileOutputStream os = new FileOutputStream(out); InputStream is = new BufferedInputStream(new FileInputStream(f))) {
			GZIPOutputStream zos = new GZIPOutputStream(os);

			byte[] buffer = new byte[1024 * 5];
			int len;
			while ((len = is.read(buffer)) != -1)
				zos.write(buffer, 0, len);
			is.close();
			zos.flush();
			// Closing the gzip stream writes its trailer, which must happen before the file stream
			// closes.
			zos.close();
			os.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

}
