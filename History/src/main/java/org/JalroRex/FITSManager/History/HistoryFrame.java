/*
 * Shows one file's check-in history in its own window, titled with the file's absolute path and
 * filled by a HistoryJScrollPane. The size and position come from the system settings when the
 * frame is built. They are written back to the same keys when the user closes the window.
 */
package org.JalroRex.FITSManager.History;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;

import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.SystemSetting;

public class HistoryFrame extends JFrame{

	private static final long serialVersionUID = 1L;

	/**
	 * Construction Method, it will create GUI of HistoryFrame.
	 * 
	 * @param file	File object, adapt to HistoryFrame
	 */
	public HistoryFrame(File file){
		HistoryJScrollPane hjsp = new HistoryJScrollPane(file);
		
		setTitle(file.getAbsolutePath());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(hjsp, BorderLayout.CENTER);
		
		// Apply parameters from SystemSetting file
		final SystemSetting ss = Global.getSystemSetting();
		// The defaults apply when a key is unset: a 300 by 200 frame at (150, 100).
		setSize(ss.getIntValue("config/history/hfWidth", 300), ss.getIntValue("config/history/hfHeight", 200));
		setLocation(ss.getIntValue("config/history/hfX", 150), ss.getIntValue("config/history/hfY", 100));
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// The values are stored as text under the keys that getIntValue reads above.
				ss.setSetting("config/history/hfWidth", String.valueOf(getWidth()));
				ss.setSetting("config/history/hfHeight", String.valueOf(getHeight()));
				Point p = getLocation();
				ss.setSetting("config/history/hfX", String.valueOf(p.x));
				ss.setSetting("config/history/hfY", String.valueOf(p.y));
			}
		});
		
	}
	
}
