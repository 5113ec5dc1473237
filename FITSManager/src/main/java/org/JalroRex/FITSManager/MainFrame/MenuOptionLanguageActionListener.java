/*
 * Handles a pick in the Language submenu: it finds the chosen entry in the GUI language list by
 * action command, stores the matching short name under config/lang/shortName, and says the change
 * takes effect at next start. The notice is shown even when no entry matches.
 */
package org.JalroRex.FITSManager.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.SystemSetting;

class MenuOptionLanguageActionListener implements ActionListener {
	private GUILang m_GUI = Global.getGUILang();

	private SystemSetting m_setting = Global.getSystemSetting();

	public MenuOptionLanguageActionListener() {
	}

	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < m_GUI.strGUILanguages.length; i++) {
			if (e.getActionCommand() == m_GUI.strGUILanguages[i]) {
				m_setting.setSetting(
						"config/lang/shortName",
						m_GUI.strGUILangShortNames[i]);
				break;
			}
		}
		JOptionPane
				.showMessageDialog(
						null,
						m_GUI
								.getStringValue(
										"lang/common/info/languageChanged",
										"Language will change when next start up."),
						m_GUI.getStringValue("lang/common/info/notice",
								"Notice"), JOptionPane.INFORMATION_MESSAGE);
	}
}
