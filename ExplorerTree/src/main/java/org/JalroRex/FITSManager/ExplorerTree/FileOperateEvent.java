/*
 * Event carrying the files an operation affected and an int motion code from the constants below.
 * The constructor is package-private, so only classes in this package create these events. getFile
 * returns the stored array itself, not a copy.
 */
package org.JalroRex.FITSManager.ExplorerTree;

import java.io.File;
import java.util.EventObject;

public class FileOperateEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	File[] files = null;
	int motion = 0;
	
	public static final int REMOVE = 1;
	public static final int RENAME = 2;
	public static final int MOVE = 3;
	public static final int COPY = 4;
	public static final int REFRESH = 5;
	public static final int NEWFILE = 6;
	FileOperateEvent(Object source, File[] fs, int m) {
		super(source);
		files = fs;
		motion = m;
	}

	public File[] getFile() {
		return files;
	}

	public int getMotion() {
		return motion;
	}

}
