package org.JalroRex.FITSManager.MainFrame;

/**
 * Told when the tab it was registered with is shown.
 */
public interface FITSManagerTabbedPaneListener {
	/**
	 * MainFrame calls this after a selection change, matching the selected tab by its title.
	 */
	void tabbedPageShown();
}
