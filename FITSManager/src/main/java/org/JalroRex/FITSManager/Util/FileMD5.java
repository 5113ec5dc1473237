/*
 * Feeds the file into an MD5 digest in 5 KB chunks, then writes each of the 16 digest bytes as two
 * hex digits, giving 32 characters. A missing algorithm is rethrown as an IOException. The stream
 * is closed even when a read fails.
 */
package org.JalroRex.FITSManager.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a file's contents as lower-case hex text.
 */
class FileMD5 {
	public static String getFileMD5String(File f) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		InputStream is = new FileInputStream(f);
		try {
			byte[] buffer = new byte[1024 * 5];
			int len;
			while ((len = is.read(buffer)) != -1)
				md.update(buffer, 0, len);
		} finally {
			is.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest())
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
