package org.JalroRex.FITSManager.FListViewOperator;

import java.io.File;
import java.util.EventObject;

/**
 * The files an operation on the file list concerns: the selected files before the popup shows, the
 * clicked file on a double-click.
 */
public class FListViewOperateEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private File[] m_files;

	public FListViewOperateEvent(Object source, File[] files) {
		super(source);
		m_files = files;
	}

	public File[] getFiles() {
		return m_files;
	}
}
