/*
 * Tests the Update plugin's About menu items, mostly against update.xml served from a temporary
 * folder through a file URI, and once against a small local HTTP server. The plugin compares the
 * timestamps in update.xml with the local plugin jars and files and collects the chosen operations
 * in m_updateFiles. It downloads replaced files into updatetmp and then asks before starting.
 * Cancelling that question leaves the collected list in place for the assertions. The tests share
 * one working folder, so each writes the local jars it relies on.
 */
package org.JalroRex.FITSManager.update;

import static org.JalroRex.FITSManager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JMenuBar;

import org.JalroRex.FITSManager.Global;
import com.sun.net.httpserver.HttpServer;
import org.junit.BeforeClass;
import org.junit.Test;

public class UpdateTest {
	static Update update;
	static JMenuBar bar = Global.getMainFrame().getJMenuBar();

	@BeforeClass
	public static void start() throws Exception {
		Activator a = new Activator();
		a.start(null);
		// The Activator's update field gives the test access to the plugin's collected file list.
		update = a.update;
	}

	private static void write(String path, String text) throws Exception {
		File f = new File(path);
		// The absolute file is used because a bare name such as kept.txt has no parent in File.
		f.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	/** Serves update.xml and new.txt from a folder, as the update server would. */
	private static void serve(String updateXml) throws Exception {
		File server = tempDir();
		write(server + "/update.xml", updateXml);
		write(server + "/new.txt", "new");
		// remotepath points the plugin at the folder through its file URI.
		Global.getSystemSetting().setSetting("config/update/remotepath", server.toURI().toString());
	}

	@Test
	public void updateChoosesReplaceMergeAndRemoveByTimestamp() throws Exception {
		write("plugins/Update_1.0.0.jar", "jar");
		write("plugins/Old_1.0.0.jar", "jar");
		write("kept.txt", "local");
		write("merge.xml", "<config><a/><r><old/></r></config>");
		String t = "4102444800000"; // newer than any local file
		serve("<update><plugin jarfile='Old_1.0.0.jar' timestamp='1000'><file name='old.txt' timestamp='" + t
				+ "' operation='replace'/></plugin><plugin jarfile='Update_1.0.0.jar' timestamp='" + t + "'>"
				+ "<file name='new.txt' timestamp='" + t + "' operation='replace'/>"
				+ "<file name='kept.txt' timestamp='1000' operation='replace'/>"
				+ "<file name='../outside.txt' timestamp='" + t + "' operation='replace'/>"
				+ "<file name='merge.xml' timestamp='" + t + "' operation='merge'>"
				+ "<item path='config/a' operation='add' timestamp='" + t + "'><b>1</b></item>"
				+ "<item path='config/a' operation='add' timestamp='1000'><c>1</c></item>"
				+ "<item path='config/r' operation='set' timestamp='" + t + "'><x>1</x><y>1</y></item></file>"
				+ "<file name='gone.txt' timestamp='1' operation='remove'/></plugin></update>");
		for (int i = 0; i < 2; i++) { // a second check after a Cancel finds each operation once
			click(item(bar, "About", "Update"));
			answer("Cancel"); // Start Update Process.
		}
		// Old_1.0.0.jar's plugin timestamp is older than its local jar, so its file is not taken.
		// Neither kept.txt, older than the local copy, nor ../outside.txt is among the three
		// entries, which leaves new.txt, merge.xml and gone.txt.
		assertEquals(3, update.m_updateFiles.size());
		PluginFile replace = update.m_updateFiles.get(0), merge = update.m_updateFiles.get(1);
		// operation is stored as a number: 1 for replace, 2 for merge and 3 for remove.
		assertEquals("new.txt 1", replace.name + " " + replace.operation);
		// Of the three merge items only the two with the newer timestamp are kept.
		assertEquals("merge.xml 2 2", merge.name + " " + merge.operation + " " + merge.content.size());
		assertEquals("gone.txt 3", update.m_updateFiles.get(2).name + " " + update.m_updateFiles.get(2).operation);
		assertEquals("new", read("updatetmp/new.txt"));

		// mergeXML is private, so it is called by reflection; it applies the kept items to the
		// local merge.xml.
		Method m = Update.class.getDeclaredMethod("mergeXML", PluginFile.class);
		m.setAccessible(true);
		m.invoke(update, merge);
		String merged = read("merge.xml").replaceAll("\\s", "");
		// add put b under a, and set replaced the children of r, so old is gone and x and y
		// remain.
		assertTrue(merged, merged.contains("<a><b>1</b></a>") && merged.contains("<r><x>1</x><y>1</y></r>"));
	}

	@Test
	public void aFileThatCannotBeDownloadedStopsTheUpdate() throws Exception {
		write("plugins/Update_1.0.0.jar", "jar");
		String t = "4102444800000";
		serve("<update><plugin jarfile='Update_1.0.0.jar' timestamp='" + t + "'><file name='missing.txt' timestamp='" + t
				+ "' operation='replace'/></plugin></update>");
		click(item(bar, "About", "Update"));
		answer("OK"); // Can not download .../missing.txt
		// No dialog may still be showing, so the update stops before asking whether to start.
		for (java.awt.Window w : java.awt.Window.getWindows())
			assertFalse(w.isShowing() && w instanceof javax.swing.JDialog); // no Start Update Process.
	}

	@Test
	public void aBodySentWithoutItsLengthIsDownloaded() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> {
			// A length of 0 makes the JDK server send the body chunked, without a Content-Length
			// header.
			x.sendResponseHeaders(200, 0); // chunked
			x.getResponseBody().write("chunked".getBytes());
			x.close();
		});
		server.start();
		// The server was bound to port 0, so the port it actually chose is read back.
		assertTrue(Update.downLoadFile(new URL("http://localhost:" + server.getAddress().getPort() + "/f"), "updatetmp/chunked.txt"));
		server.stop(0);
		assertEquals("chunked", read("updatetmp/chunked.txt"));
	}

	@Test
	public void noNewerPluginSaysNoUpdate() throws Exception {
		write("plugins/Update_1.0.0.jar", "jar");
		// The plugin's timestamp of 1000 is older than the local jar, so nothing is offered.
		serve("<update><plugin jarfile='Update_1.0.0.jar' timestamp='1000'><file name='new.txt' timestamp='1'"
				+ " operation='replace'/></plugin></update>");
		click(item(bar, "About", "Update"));
		// waitFor returns once an option pane is showing, so its labels can then be searched.
		waitFor(javax.swing.JOptionPane.class);
		assertTrue(findAll(window(javax.swing.JDialog.class), javax.swing.JLabel.class).stream()
				.anyMatch(l -> "No Update.".equals(l.getText())));
		answer("OK");
	}

	@Test
	public void moreInfoOpensTheProjectPageInTheBrowser() throws Exception {
		click(item(bar, "About", "More Info"));
		File log = new File("opened.log"); // written by stubs/bin/firefox
		for (int i = 0; i < 100 && !log.exists(); i++)
			Thread.sleep(50);
		// The extra pause lets the log finish being written after the file first appears.
		Thread.sleep(100);
		assertTrue(read("opened.log").contains("firefox stand-in: open http://updates.example"));
	}
}
