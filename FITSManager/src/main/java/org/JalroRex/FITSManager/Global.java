/*
 * Hands out the shared objects. Settings and language come from their own singletons. The main
 * frame, list-view operator and configuration dialog are built on the first call to their getter
 * and returned on every later call. Those getters are synchronized, so concurrent first calls
 * through Global build only one of each.
 */
package org.JalroRex.FITSManager;

import org.JalroRex.FITSManager.FListViewOperator.FListViewOperator;
import org.JalroRex.FITSManager.MainFrame.ConfigurationDialog;
import org.JalroRex.FITSManager.MainFrame.MainFrame;

/**
 * The one place every bundle reaches the shared objects; each is made on first use.
 */
public class Global {
	private static MainFrame m_mainFrame = null;
	private static FListViewOperator m_flvo = null;
	private static ConfigurationDialog m_configDlg = null;

	public static SystemSetting getSystemSetting() {
		return SystemSetting.getSystemSetting();
	}

	public static GUILang getGUILang() {
		return GUILang.getGUILang();
	}

	public static synchronized MainFrame getMainFrame() {
		if (m_mainFrame == null)
			m_mainFrame = new MainFrame();
		return m_mainFrame;
	}

	public static synchronized FListViewOperator getFListViewOperator() {
		if (m_flvo == null)
			m_flvo = new FListViewOperator();
		return m_flvo;
	}

	public static synchronized ConfigurationDialog getConfigurationDialog() {
		if (m_configDlg == null)
			m_configDlg = new ConfigurationDialog();
		return m_configDlg;
	}
}
