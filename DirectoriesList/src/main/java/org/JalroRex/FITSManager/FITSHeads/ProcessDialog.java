/*
 * A small progress dialog with a text label on top, a progress bar in the middle and one button in
 * a panel below. It shows progress as "value/max" text on the bar; callers set the label text and
 * attach the button's action.
 */
package org.JalroRex.FITSManager.FITSHeads;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class ProcessDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	JProgressBar m_jpg = new JProgressBar();
	JLabel m_text = new JLabel();
	JButton m_btn = new JButton();
	int m_max, m_min;
	public JProgressBar getJProgressBar() {
		return m_jpg;
	}

	public ProcessDialog(int min, int max) {
		m_max = max;
		m_min = min;
		JPanel pane = (JPanel) getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(m_text, BorderLayout.NORTH);
		JPanel pane2 = new JPanel();
		pane.add(pane2, BorderLayout.SOUTH);
		pane2.add(m_btn);
		pane.add(m_jpg, BorderLayout.CENTER);
		m_jpg.setMaximum(max);
		m_jpg.setMinimum(min);
		m_jpg.setOrientation(SwingConstants.HORIZONTAL);
		m_jpg.setVisible(true);
		m_jpg.setForeground(Color.blue);
		m_jpg.setStringPainted(true);
		m_jpg.setBorderPainted(true);
		setSize(300, 130);
		// The bar starts out showing the text "min/max", for example "0/25", before any value is
		// set.
		m_jpg.setString(min + "/" + max);
	}
	public void setValue(int v) {
		// The text always shows the maximum given to the constructor, so setValue(7) with max 25
		// shows "7/25".
		m_jpg.setString(v + "/" + m_max);
		m_jpg.setValue(v);
	}
	public JLabel getJLabel() {
		return m_text;
	}
	public JButton getJButton() {
		return m_btn;
	}
}
