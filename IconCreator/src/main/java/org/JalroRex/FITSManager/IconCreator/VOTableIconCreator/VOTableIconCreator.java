/*
 * Gives VOTable files one fixed icon: the singleton registers itself with IconCreator for the vot
 * suffix, and getIcon returns that icon for small, large and thumbnail views without opening the
 * file.
 */
package org.JalroRex.FITSManager.IconCreator.VOTableIconCreator;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import org.JalroRex.FITSManager.FListView.FListView;
import org.JalroRex.FITSManager.FListViewOperator.FListViewGetIconListener;
import org.JalroRex.FITSManager.IconCreator.IconCreator;
import org.JalroRex.FITSManager.SystemSetting;

public class VOTableIconCreator extends FListViewGetIconListener {
	/**
	 * Set by the constructor and cleared by dispose; getVOTableIconCreator builds and registers a
	 * new instance whenever it is null.
	 */
	private static VOTableIconCreator m_instance = null;
	
	public static void initialize(){
		getVOTableIconCreator();
	}
	
	/**
	 * Unregisters the vot suffix and drops the instance; does nothing if none exists.
	 */
	public static void dispose(){
		if(m_instance==null)
			return;
		
		IconCreator.getIconCreator().removeSuffixCreator("vot");
		
		m_instance=null;
	}

	public static VOTableIconCreator getVOTableIconCreator() {
		if (m_instance == null)
			new VOTableIconCreator();
		return m_instance;
	}

	private VOTableIconCreator() {
		m_instance = this;

		IconCreator ic = IconCreator.getIconCreator();
		ic.addSuffixCreator("vot", this);
	}

	/**
	 * Loaded from the settings path when the instance is built, before the constructor body
	 * registers it.
	 */
	Icon iconVot = new ImageIcon(SystemSetting.getSystemSetting()
			.getStringValue("config/icons/vot", "./icon/vot.gif"));

	@Override
	public Icon getIcon(File f, int iconType) {
		switch (iconType) {
		// Any other icon type gets the platform's icon for the file.
		default:
			return FileSystemView.getFileSystemView().getSystemIcon(f);

		// small, large and thumbnail icons
		case FListView.SMALL_ICON:
		case FListView.LARGE_ICON:
		case FListView.THUMBNAIL:
			return iconVot;
		}
	}
}
