/*
 * Loads the directory nodes of an ExplorerTree lazily. A node holds one placeholder child until it
 * is first expanded; then the placeholder is replaced by the real subdirectories, and each of
 * those gets its own placeholder so Swing draws an expand handle. Collapsing removes the
 * grandchildren, and expanding a node that already has several children adds one placeholder back
 * to each. Plain files are never added as nodes.
 */
package org.JalroRex.FITSManager.ExplorerTree;

import java.io.File;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.ExpandVetoException;

import org.JalroRex.FITSManager.Global;

class TreeFileWillExpansionListener implements TreeWillExpandListener {

	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
		// Events from other trees are ignored. The casts below assume every node is an
		// ExplorerTreeMutableTreeNode.
		if (!(event.getSource() instanceof ExplorerTree)) {
			return;
		}
		ExplorerTreeMutableTreeNode parentNode = (ExplorerTreeMutableTreeNode) event.getPath().getLastPathComponent();
		int count = parentNode.getChildCount();
		ExplorerTreeMutableTreeNode node;
		for (int i = 0; i < count; i++) {
			node = (ExplorerTreeMutableTreeNode) parentNode.getChildAt(i);
			node.removeAllChildren();
		}
	}

	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
		if (!(event.getSource() instanceof ExplorerTree)) {
			return;
		}
		ExplorerTreeMutableTreeNode parentNode = (ExplorerTreeMutableTreeNode) event.getPath().getLastPathComponent();
		// getFiles takes whether to hide hidden files, the opposite of this setting.
		boolean isShowHiddenFiles = Global.getSystemSetting().getBooleanValue("config/system/isShowHiddenFiles", true);
		FileSystemView fsv = FileSystemView.getFileSystemView();
		int count = parentNode.getChildCount();
		// Exactly one child marks a node whose contents are not yet loaded. A directory holding a
		// single real subdirectory also ends up here and is simply rebuilt.
		if (1 == count) {
			parentNode.removeAllChildren();
			File[] children = fsv.getFiles(parentNode.m_file, !isShowHiddenFiles);
			// 子结点有可能没有或有多个
			for (File file : children) {
				// 只显示文件夹，如果要显示文件，去掉isFile的判断
				if (file.isFile() || "::{F02C1A0D-BE21-4350-88B0-7367FC96EF3C}".equals(file.getPath())) {
					// Plain files and one fixed shell path are skipped.
					continue;
				}
				ExplorerTreeMutableTreeNode node = new ExplorerTreeMutableTreeNode(file);
				parentNode.add(node);

				File[] subFiles = fsv.getFiles(file, !isShowHiddenFiles);
				// 添加一个子目录作为占位，使该结点可以展开
				for (File subFile : subFiles) {
					if (!subFile.isFile()) {
						// The first subdirectory found serves as the placeholder, so a directory
						// with none stays a leaf.
						node.add(new ExplorerTreeMutableTreeNode(subFile));
						break;
					}
				}
			}
		} else {
			// These children lost their own children on collapse, so each gets one directory
			// placeholder back.
			for (int i = 0; i < count; i++) {
				ExplorerTreeMutableTreeNode node = (ExplorerTreeMutableTreeNode) parentNode.getChildAt(i);
				File[] children = fsv.getFiles(node.m_file, !isShowHiddenFiles);

				for (File file : children) {
					if (!file.isFile()) {
						node.add(new ExplorerTreeMutableTreeNode(file));
						break;
					}
				}
			}
		}

	}
}
