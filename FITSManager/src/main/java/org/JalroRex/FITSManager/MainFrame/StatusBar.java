/*
 * Empty panel type that the main frame shows along its bottom.
 */
package org.JalroRex.FITSManager.MainFrame;

import javax.swing.JPanel;

public class StatusBar extends JPanel {
	private static final long serialVersionUID = 1L;
}
