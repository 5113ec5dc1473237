/*
 * Checks that settings are keyed by element paths read from setting.xml, with defaults for missing
 * or unparseable values. It also checks that dispose writes changes and drops the singleton, so
 * the next get reads the file again. A second test checks that an unknown language short name
 * falls back to the English defaults.
 */
package org.JalroRex.FITSManager;

import static org.JalroRex.FITSManager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SystemSettingTest {
	@Test
	public void keysAreElementPathsWithDefaultsAndDisposeWritesThem() throws Exception {
		// Dropping any earlier instance first means the next get reads the file written below.
		SystemSetting.dispose();
		File f = new File("setting.xml");
		Files.write(f.toPath(), "<config><a><b>7</b><c>yes</c><t> text <d>x</d></t></a></config>".getBytes("UTF-8"));
		SystemSetting ss = Global.getSystemSetting();
		assertEquals(7, ss.getIntValue("config/a/b", 1));
		// "yes" is not a number, so the default 3 is returned. Read as a boolean it gives false,
		// not the default.
		assertEquals(3, ss.getIntValue("config/a/c", 3));
		assertFalse(ss.getBooleanValue("config/a/c", true));
		assertTrue(ss.getBooleanValue("config/a/missing", true));
		// Only the element's own text counts, trimmed: " text " gives "text", and the child d's
		// "x" is left out.
		assertEquals("text", ss.getStringValue("config/a/t", "default"));
		// An element that holds only child elements gives the default, and so does a path under
		// another root.
		assertEquals("default", ss.getStringValue("config/a", "default"));
		assertEquals("default", ss.getStringValue("other/a/b", "default"));

		// The missing elements new, deep and key are created along the path.
		ss.setSetting("config/new/deep/key", "v");
		ss.setSetting("config/a/b", "8");
		assertEquals("v", ss.getStringValue("config/new/deep/key", null));
		SystemSetting.dispose();
		assertNotSame(ss, Global.getSystemSetting());
		assertEquals(8, Global.getSystemSetting().getIntValue("config/a/b", 1));
		assertEquals("v", Global.getSystemSetting().getStringValue("config/new/deep/key", null));
	}

	@Test
	public void languageFallsBackToTheDefaultsWithoutAFile() throws Exception {
		// "xx" matches no short name, so the language name stays English, and with no
		// ./lang/xx.xml every key gives its default.
		Global.getSystemSetting().setSetting("config/lang/shortName", "xx");
		GUILang lang = Global.getGUILang();
		assertEquals("File", lang.getStringValue("lang/FITSManager/menu/file", "File"));
		assertSame(lang.strGUILanguages[0], lang.strGUILanguageName);
	}
}
