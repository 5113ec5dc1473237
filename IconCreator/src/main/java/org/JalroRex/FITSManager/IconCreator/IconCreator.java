/*
 * Supplies file-list icons by file suffix. A single shared instance registers itself with the file
 * list as its icon source and, for each file, looks up a listener registered for that file's
 * suffix, using the system icon when none is found. Other creators register through
 * addSuffixCreator on the instance returned by getIconCreator. initialize creates that instance
 * and adds an entry to the configuration dialog, while dispose drops the instance and unregisters
 * it from the file list.
 */
package org.JalroRex.FITSManager.IconCreator;

import java.awt.BorderLayout;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.JalroRex.FITSManager.FListViewOperator.FListViewGetIconListener;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperator;
import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.MainFrame.ConfigurationListener;
import org.JalroRex.FITSManager.Util.FileUtil;

public class IconCreator extends FListViewGetIconListener
{
	private static IconCreator m_instance = null;
	
	public static void initialize()
	{
		getIconCreator();
	}
	
	/**
	 * A later getIconCreator call builds and registers a new instance with an empty map, so any
	 * suffix creators must be added again.
	 */
	public static void dispose()
	{
		m_instance = null;
		
		Global.getFListViewOperator().setIconCreator(null);
	}
	
	/**
	 * The constructor stores itself in m_instance, so the new object is returned here even though
	 * the result of new is not kept.
	 */
	public static IconCreator getIconCreator()
	{
		if(null == m_instance)
			new IconCreator();
		return m_instance;
	}

	private IconCreator()
	{
		m_instance = this;
		
		//register itself into global environment FListViewOperator
		{
			FListViewOperator fvo = Global.getFListViewOperator();
			fvo.setIconCreator(this);
		}
		
		//register configuration infomation into global configuration dialog
		{
			Global.getConfigurationDialog().addConfiguration(new ConfigurationListener(){
				DefaultMutableTreeNode treenode = new DefaultMutableTreeNode("IconCreator");

				{
					String str =Global.getGUILang().getStringValue("lang/iconCreator", "IconCreator");
					treenode.setUserObject(str);
				}
				
				public MutableTreeNode getConfigurationNode()
				{
					return treenode;
				}

				// Each call builds a new read-only panel showing the localized description.
				public JComponent getConfigurationView(TreeSelectionEvent e)
				{
					JPanel pane = new JPanel();

					String str =Global.getGUILang().getStringValue("lang/iconCreator/description", "This is about IconCreator Plug-in.");
					JTextPane jtp = new JTextPane();
					jtp.setEditable(false);
					jtp.setText(str);
					
					pane.setLayout(new BorderLayout());
					pane.add(jtp, BorderLayout.NORTH);
					
					return pane;
				}
			});
		}
	}

	/**
	 * Keys are lower-case suffixes; addSuffixCreator and removeSuffixCreator both lower-case what
	 * they are given.
	 */
	private Map<String,FListViewGetIconListener> m_mapCreator = new HashMap<String, FListViewGetIconListener>();
	
	/**
	 * @param suffix it would ignore character case
	 */
	public boolean addSuffixCreator(String suffix, FListViewGetIconListener listener)
	{
		try
		{
			// Putting a suffix that is already stored replaces its listener, so "FITS" and "fits"
			// share one entry; a null suffix throws inside the try, and the method returns false.
			m_mapCreator.put(suffix.toLowerCase(), listener);
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	public void removeSuffixCreator(String suffix)
	{
		m_mapCreator.remove(suffix.toLowerCase());
	}
	
	@Override
	public Icon getIcon(File f, int iconType)
	{
		String suffix = FileUtil.getFileSuffix(f);
		// The suffix from FileUtil is used as the map key unchanged, so it only matches when it
		// equals one of the stored lower-case keys.
		FListViewGetIconListener listener = m_mapCreator.get(suffix);
		if(null == listener)
			return FileSystemView.getFileSystemView().getSystemIcon(f);
		
		return listener.getIcon(f, iconType);
	}
}
