/*
 * Chooses File -> Exit on the shared main frame and checks the results: the window geometry
 * written to setting.xml, the database connection field cleared, and the stored width read back.
 * The frame's close operation is switched to dispose, so the test can wait on isDisplayable
 * instead of the JVM stopping.
 */
package org.JalroRex.FITSManager.MainFrame;

import static org.JalroRex.FITSManager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.SystemSetting;
import org.JalroRex.FITSManager.Util.DBOperator;
import org.junit.Test;

public class ExitTest {
	@Test
	public void exitSavesGeometryWritesTheSettingsAndClosesTheDatabase() throws Exception {
		new File("setting.xml").delete(); // the shipped default database, made at the first connection
		final MainFrame frame = Global.getMainFrame();
		assertNotNull(DBOperator.getDBConnection());
		edt(() -> {
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE); // the test JVM must not exit
			frame.setBounds(123, 45, 700, 500);
		});
		click(item(frame.getJMenuBar(), "File", "Exit"));
		// Polls up to 100 times at 50 ms, about five seconds, for the frame to be disposed.
		for (int i = 0; i < 100 && frame.isDisplayable(); i++)
			Thread.sleep(50);
		String xml = new String(Files.readAllBytes(new File("setting.xml").toPath()), "UTF-8");
		// setBounds(123, 45, 700, 500) must appear in the file as the x and width elements.
		assertTrue(xml, xml.contains("<x>123</x>") && xml.contains("<width>700</width>"));
		assertNull(field(null, DBOperator.class, "m_dbConn"));
		assertNull(DBOperator.getDBConnection().getWarnings()); // found at once, not made again
		assertEquals(700, SystemSetting.getSystemSetting().getIntValue("config/MainFrame/width", 0));
	}
}
