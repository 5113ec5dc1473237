package org.JalroRex.FITSManager;

import java.io.File;

/**
 * The interface texts. Keys such as "lang/FITSManager/menu/file" are element paths in the language
 * file ./lang/&lt;short name&gt;.xml of the language stored under config/lang/shortName; a missing
 * file or key gives the caller's default, which is the English text.
 */
public class GUILang {
	private static GUILang instance = null;

	/** Names shown in Option -> Language. */
	public String[] strGUILanguages = { "English", "中文" };
	/** Short names stored in the settings, in the order of strGUILanguages. */
	public String[] strGUILangShortNames = { "en", "zh" };
	/** The current language's name: always an element of strGUILanguages itself. */
	public String strGUILanguageName = strGUILanguages[0];

	private SystemSetting m_texts;

	public static synchronized GUILang getGUILang() {
		// The instance is created once under the class lock.
		if (instance == null)
			instance = new GUILang();
		return instance;
	}

	private GUILang() {
		String shortName = Global.getSystemSetting().getStringValue("config/lang/shortName", "en");
		for (int i = 0; i < strGUILangShortNames.length; i++) {
			// An unknown short name keeps the English display name, yet the file is still looked
			// up under that short name.
			if (strGUILangShortNames[i].equals(shortName))
				strGUILanguageName = strGUILanguages[i];
		}
		// The path is relative, so it resolves against the working directory.
		m_texts = new SystemSetting(new File("./lang/" + shortName + ".xml"), "lang");
	}

	public String getStringValue(String key, String strDefault) {
		return m_texts.getStringValue(key, strDefault);
	}
}
