/*
 * Plugs the icon creators and the FITS viewer into the file list when the bundle starts, and
 * removes them when it stops. start sets up the shared IconCreator before the FITS and VOTable
 * creators. It then adds a "View FITS" item to the file list's popup menu, plus a listener that
 * enables the item only when the clicked files include a FITS file. stop undoes these steps in
 * reverse order.
 */
package org.JalroRex.FITSManager.IconCreator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuItem;

import org.JalroRex.FITSManager.FITSViewer.FITSViewer;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperateEvent;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperateListener;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperator;
import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.IconCreator.FITSIconCreator.FITSIconCreator;
import org.JalroRex.FITSManager.IconCreator.VOTableIconCreator.VOTableIconCreator;
import org.JalroRex.FITSManager.Util.FITSUtil;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator
{
	/**
	 * Menu item that start adds to the file list popup and stop removes from it.
	 */
	JMenuItem m_vf = null;
	/**
	 * Kept so stop can take it back from the file list, whose popup it would otherwise still
	 * reach.
	 */
	FListViewOperateListener m_popupListener = null;
	
	public void start(BundleContext context) throws Exception
	{
		IconCreator.initialize();
		
		//FITS
		FITSIconCreator.initialize();
		
		//VOTable
		VOTableIconCreator.initialize();
		
		
		{//register FListViewOperator
			GUILang lang = Global.getGUILang();
			m_vf = new JMenuItem(lang.getStringValue("lang/iconCreator/viewFITS","View FITS"));
			FListViewOperator fop = Global.getFListViewOperator();
			fop.insertIntoPopupMenu(m_vf);
			m_vf.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					FListViewOperator fvo = Global.getFListViewOperator();
					File[] selectedFiles = fvo.getSelectedFiles();
					// Each selected FITS file opens its own viewer window; other selected files
					// are skipped.
					for(File f:selectedFiles)
					{
						if(FITSUtil.isFITSFile(f))
							new FITSViewer(f);
					}
				}
			});
			
			fop.addFListViewOperatListener(m_popupListener = new FListViewOperateListener(){

				public void beforeShowPopupMenuListener(
						FListViewOperateEvent e)
				{

					File[] files = e.getFiles();
					
					// One FITS file among several is enough to enable the item; an empty file
					// array leaves it disabled.
					boolean hasFITS = false;
					for(File f:files)
					{
						if(FITSUtil.isFITSFile(f))
						{
							hasFITS = true;
							break;
						}
					}
					if(!hasFITS)
					{
						m_vf.setEnabled(false);
					}
					else
						m_vf.setEnabled(true);
				}

				public void doubleClick(FListViewOperateEvent e)
				{
				}
				
			});
		}
	}

	public void stop(BundleContext context) throws Exception
	{
		// The item and listener are taken off the file list before the creators are disposed, the
		// reverse of the order used in start.
		Global.getFListViewOperator().getPopupMenu().remove(m_vf);
		Global.getFListViewOperator().removeFListViewOperatListener(m_popupListener);
		m_vf = null;
		
		//VOTable
		VOTableIconCreator.dispose();
		
		//FITS
		FITSIconCreator.dispose();
		
		IconCreator.dispose();
	}
}
