/*
 * A list entry that pairs a folder with its directory-table id and displays the folder name, the
 * full path as a tooltip and the system icon.
 */
package org.JalroRex.FITSManager.DirectoriesList;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.filechooser.FileSystemView;

public class DirectoriesListElement extends JLabel{
	public File file = null;
	public int id = 0;
	
	private static final long serialVersionUID = 1L;

	public DirectoriesListElement(File f, int id){
		this.file = f;
		this.id = id;
		
		setText(f.getName());
		setToolTipText(f.getAbsolutePath());
		setIcon(FileSystemView.getFileSystemView().getSystemIcon(f));
	}
}
