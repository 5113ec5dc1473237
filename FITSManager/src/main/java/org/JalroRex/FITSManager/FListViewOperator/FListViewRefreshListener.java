package org.JalroRex.FITSManager.FListViewOperator;

/**
 * How the tab that is shown reloads its listing.
 */
public interface FListViewRefreshListener {
	void refresh();
}
