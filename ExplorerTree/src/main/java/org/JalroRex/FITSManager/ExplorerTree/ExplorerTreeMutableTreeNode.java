/*
 * Tree node that keeps the File it stands for in m_file. Its label, stored as the user object, is
 * the file system view's display name for that file.
 */
package org.JalroRex.FITSManager.ExplorerTree;

import java.io.File;

import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;

public class ExplorerTreeMutableTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;

	private static FileSystemView m_fsv;
	static {
		m_fsv = FileSystemView.getFileSystemView();
	}

	public File m_file;

	public ExplorerTreeMutableTreeNode(File file) {
		m_file = file;
		setUserObject(m_fsv.getSystemDisplayName(file));
	}
}
