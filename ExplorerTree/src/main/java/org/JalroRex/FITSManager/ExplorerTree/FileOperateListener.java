/*
 * Callback set for file operations. A subclass must implement all five methods, and each one
 * receives the event describing the affected files.
 */
package org.JalroRex.FITSManager.ExplorerTree;

import java.util.EventListener;

public abstract class FileOperateListener implements EventListener {
	abstract public void movefile(FileOperateEvent e);

	abstract public void renamefile(FileOperateEvent e);

	abstract public void copyfile(FileOperateEvent e);

	abstract public void removefile(FileOperateEvent e);
	
	abstract public void newfile(FileOperateEvent e);

}
