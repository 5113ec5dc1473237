package org.JalroRex.FITSManager.MainFrame;

/**
 * Listener of a left top tab (Favorites, Explorer, Category).
 */
public interface FITSManagerLeftTopTabbedPaneListener extends FITSManagerTabbedPaneListener {
}
