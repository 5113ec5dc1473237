/*
 * Builds the About dialog, owned by the main frame, with the program name centred and an OK button
 * at the bottom. Texts come from the language file, with English defaults. The constructor only
 * builds and sizes the dialog; the caller makes it visible.
 */
package org.JalroRex.FITSManager.MainFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;

/**
 * About -> About FITS Manager: the program's name and a button that closes the dialog.
 */
public class AboutDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public AboutDialog() {
		super(Global.getMainFrame());
		GUILang gui = Global.getGUILang();
		setTitle(gui.getStringValue("lang/FITSManager/menu/about/aboutfm", "About FITS Manager"));
		getContentPane().add(new JLabel(gui.getStringValue("lang/FITSManager", "FITS Manager"), SwingConstants.CENTER),
				BorderLayout.CENTER);
		JButton btn = new JButton(gui.getStringValue("lang/common/button/ok", "OK"));
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Disposing closes the window; the test checks that the dialog is no longer
				// showing after OK is pressed.
				dispose();
			}
		});
		JPanel pane = new JPanel();
		pane.add(btn);
		getContentPane().add(pane, BorderLayout.SOUTH);
		setSize(260, 140);
	}
}
