/*
 * Tests the file, FITS, VOTable and database helpers by calling their static methods directly.
 * Each test works on small files written into a fresh temporary folder. The database test first
 * switches to an in-memory database, then checks what getFileID and Insert left behind through a
 * DBOperator query.
 */
package org.JalroRex.FITSManager.Util;

import static org.JalroRex.FITSManager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

public class UtilTest {
	/**
	 * Missing parent folders are created first, so a name such as sub/b.txt works. The text is
	 * written as UTF-8 and replaces any earlier content.
	 */
	private static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void suffixAndTypeComeFromTheLastDotIgnoringCase() {
		// The suffix is the text after the last dot, lower-cased: a.tar.GZ gives gz, and a name
		// without a dot gives an empty string. For the same reason x.fits.gz does not count as a
		// FITS file.
		assertEquals("gz", FileUtil.getFileSuffix(new File("a.tar.GZ")));
		assertEquals("", FileUtil.getFileSuffix(new File("README")));
		assertTrue(FITSUtil.isFITSFile(new File("x.FIT")));
		assertFalse(FITSUtil.isFITSFile(new File("x.fits.gz")));
		assertTrue(VOTableUtil.isVOTable(new File("t.Vot")));
	}

	@Test
	public void sizeTextPicksTheLargestUnitAtLeastOne() {
		// Counts below 1024 keep the byte count with two spaces before B. Larger ones are divided
		// by 1024 while the next unit would still be at least one, so 1536 / 1024 gives 1.50 KB.
		assertEquals("512  B", FileUtil.fileSize2String(512));
		assertEquals("1.50 KB", FileUtil.fileSize2String(1536));
		assertEquals("5.00 MB", FileUtil.fileSize2String(5L * 1024 * 1024));
		assertEquals("2.00 TB", FileUtil.fileSize2String(2L * 1024 * 1024 * 1024 * 1024));
	}

	@Test
	public void pathBecomesAnEncodedUrl() {
		// Backslashes become slashes and the name is URL-encoded, a space as %20 rather than + and
		// a plus as %2B. A path without a leading separator, such as C:\x, gets no slash after the
		// prefix, and its drive colon stays unencoded.
		assertEquals("file:/data/my%20file%2B1.fits", FileUtil.path2URL("\\data\\my file+1.fits", "file:"));
		assertEquals("file:C:/x", FileUtil.path2URL("C:\\x", "file:"));
	}

	@Test
	public void digestsOfKnownBytes() throws Exception {
		File f = write(tempDir(), "abc.txt", "abc");
		// The MD5 comes out as lower-case hex and the CRC32 as upper-case hex of the three bytes
		// abc. isOpen then checks that both reads closed the file, and a missing file gives an
		// empty string rather than an exception.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtil.getFileMD5String(f));
		assertEquals("352441C2", FileUtil.getFileCRC32String(f));
		assertFalse(isOpen(f));
		assertEquals("", FileUtil.getFileMD5String(new File(f.getParent(), "missing")));
	}

	@Test
	public void zipHoldsFilesAndFoldersButNotHiddenFilesAndGzipRoundTrips() throws Exception {
		File dir = tempDir();
		File a = write(dir, "a.txt", "A");
		write(dir, "sub/b.txt", "B");
		write(dir, "sub/.hidden", "H");
		File out = new File(dir, "out.zip");
		// A folder's files are stored under their path relative to the folder's parent, so b.txt
		// becomes sub/b.txt, and the dot file .hidden is left out. Entries come back in the order
		// the inputs were given.
		assertTrue(FileUtil.zip(new File[] { a, new File(dir, "sub") }, out));
		List<String> names = new ArrayList<String>();
		ZipInputStream zis = new ZipInputStream(new FileInputStream(out));
		for (ZipEntry e = zis.getNextEntry(); e != null; e = zis.getNextEntry())
			names.add(e.getName());
		zis.close();
		assertEquals("[a.txt, sub/b.txt]", names.toString());

		File gz = new File(dir, "a.gz");
		assertTrue(FileUtil.gzip(a, gz));
		// A folder cannot be gzipped, so gzip reports false instead of throwing.
		assertFalse(FileUtil.gzip(dir, gz));
		InputStream is = new GZIPInputStream(new FileInputStream(gz));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		is.transferTo(bos);
		is.close();
		assertEquals("A", bos.toString("UTF-8"));
	}

	@Test
	public void fileIdIsInsertedOnceWithItsDateAndFoundAgain() throws Exception {
		useMemoryDatabase();
		File f = write(tempDir(), "it's.fits", "x");
		// The apostrophe in the name checks that getFileID quotes it for SQL. The second call must
		// find the existing row rather than insert another, which the count of 1 below confirms.
		int id = DBOperator.getFileID(f);
		assertTrue(id > 0);
		assertEquals(id, DBOperator.getFileID(f));
		DBOperator dbo = new DBOperator();
		ResultSet rs = dbo.Query("select count(*), max(datelastmodify) from file where filename='it''s.fits'");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		// The stored modification date must equal File.lastModified turned into a Timestamp.
		assertEquals(new Timestamp(f.lastModified()), rs.getTimestamp(2));
		dbo.CloseQuery();
		// Insert returns the new key read back from the named table and column, so on this fresh
		// database the next row's id is one more than the first. A statement that fails gives -1.
		int id2 = DBOperator.Insert("insert into file(filename) values('other')", "file", "id");
		assertEquals(id + 1, id2);
		assertEquals(-1, DBOperator.Insert("insert into nosuchtable values(1)", "file", "id"));
	}
}
