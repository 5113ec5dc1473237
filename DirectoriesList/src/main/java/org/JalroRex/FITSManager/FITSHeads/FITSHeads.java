/*
 * Adds an Index item to the directory list's popup and a Search item to the file list's popup, and
 * creates the FITSHeads table if a probe query fails. Index runs a background worker over the
 * selected directories. For each directory it may ask whether to cancel, rewrite or add only new
 * files, then shows a progress dialog while it stores every header card of every FITS file as one
 * row (file id, HDU index, card index, keyword, value, comment). It then flags the directory as
 * indexed. Search opens a SearchFrame.
 */
package org.JalroRex.FITSManager.FITSHeads;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileSystemView;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.HeaderCard;
import nom.tam.util.Cursor;
import nom.tam.util.SafeClose;

import org.JalroRex.FITSManager.DirectoriesList.DirectoriesList;
import org.JalroRex.FITSManager.DirectoriesList.DirectoriesListElement;
import org.JalroRex.FITSManager.DirectoriesList.OperateConfirmJDialog;
import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.Util.DBOperator;
import org.JalroRex.FITSManager.Util.FITSUtil;

public class FITSHeads {
	/** index item of PopupMenu in DirctoriesList.**/
	private JMenuItem m_menuIndex = null;
	/** search item of PopupMenu in FileListView.**/
	private JMenuItem m_menuSearch = null;
	
	/** instance of object.*/
	private static FITSHeads instance = null;

	/**
	 * Builds the single instance only if none exists yet; the constructor has side effects, such
	 * as adding menu items.
	 */
	public static void initialize() {
		if(instance == null)
			getFITSHeads();
	}
	
	/**
	 * Only clears the reference, so the next getFITSHeads or initialize runs the constructor
	 * again.
	 */
	public static void dispose() {
		instance = null;
	}
	/**
	 * Get the static instance of FITSHeads.
	 * @return instance of FITSHeads.
	 */
	public static FITSHeads getFITSHeads() {
		if(instance == null) {
			new FITSHeads();
		}
		return instance;
	}
	
	
	
	private FITSHeads() {
		final GUILang lang = Global.getGUILang();
		// The constructor stores itself here, which is how getFITSHeads gets the instance without
		// using the result of new.
		instance = this;
		testDatabase();
		m_menuIndex = new JMenuItem(lang.getStringValue("lang/favorites/popupmenu/index", "Index"));
		m_menuSearch = new JMenuItem(lang.getStringValue("lang/favorites/popupmenu/search", "Search FITS File"));
		DirectoriesList.getDirectoriestList().getPopupMenu().add(m_menuIndex);
		// Inserts the search item at index 3 of the file list popup rather than at the end.
		Global.getFListViewOperator().getPopupMenu().insert(m_menuSearch, 3);
		
		//add action listener to PopupMenu in DirectoriesList.
		m_menuIndex.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				final SwingWorker<Void, Integer> sw = new SwingWorker<Void, Integer>() {
					
					ProcessDialog pd;
					// Volatile because the Cancel button's listener sets it on the event thread
					// while the worker loop reads it on the background thread.
					volatile boolean keepRun = true;
					protected Void doInBackground() throws Exception {
						Object elementObj[] =  DirectoriesList.getDirectoriestList().getSelectedValues();
						for(Object obj : elementObj) {
							DirectoriesListElement de = (DirectoriesListElement)obj;
							// Reads the directory's isindexed flag; when it is 1, the user picks
							// cancel, rewrite or only new files in a dialog.
							String strSQL = "select isindexed from directory where id=" + de.id;
							DBOperator dbo = new DBOperator();
							ResultSet rs = dbo.Query(strSQL);
							// Stays 0 when the directory is not yet indexed or the query gives no
							// row, so neither the CANCEL nor the REWRITE branch below applies.
							int operateState = 0;
							if(rs != null && rs.next()) {
								int isindexed = rs.getInt("isindexed");
								if(1 == isindexed) {
									OperateConfirmJDialog ocjd = new OperateConfirmJDialog(OperateConfirmJDialog.CANCEL);
									ocjd.setVisible(true);
									
									operateState = ocjd.getState();
									ocjd.dispose();
								}
							}
							dbo.CloseQuery();
							
							File folder = de.file;
							if(folder != null) {
								File[] folderFiles = FileSystemView.getFileSystemView().getFiles(folder, true);
								int count = 0;
								// The dialog of the directory before is done with.
								if(pd != null)
									pd.dispose();
								// The maximum is the number of entries listed, so non-FITS files
								// also advance the bar, because indexAFile returns early for them
								// but count still rises.
								pd = new ProcessDialog(0, folderFiles.length);
								pd.setTitle(Global.getGUILang().getStringValue("lang/favorites/popupmenu/indexing", "Indexing:") + folder.getName());
								pd.setVisible(true);
								pd.setAlwaysOnTop(true);
								Point p = Global.getMainFrame().getLocation();
								p.x += 200;
								p.y += 100;
								pd.setLocation(p);
								pd.getJButton().setText(Global.getGUILang().getStringValue("lang/favorites/popupmenu/cancel", "Cancel"));
								pd.getJButton().addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										keepRun = false;
									}
								});
								keepRun = true;
								boolean rewrite = false;
								// A cancelled directory is skipped after its progress dialog is
								// already shown; that dialog stays until the next directory or the
								// end replaces it.
								if(OperateConfirmJDialog.CANCEL == operateState)
									continue;
								if(OperateConfirmJDialog.REWRITE == operateState)
									rewrite = true;
								for(File f : folderFiles) {
									pd.getJLabel().setText(f.getName());
									
									if(!keepRun)
										break;
									
									indexAFile(f, rewrite);
									count++;
									// publish hands the count to process on the event thread;
									// several counts may arrive there together in one chunk list.
									publish(count);
								}
								strSQL = "update directory set isindexed=1 where id=" + de.id;
								// A directory cancelled partway is not marked as indexed.
								if(keepRun)
									DBOperator.Execute(strSQL);
							}
						}
						// pd is null if no selected directory had a file.
						if(pd != null) {
							pd.setVisible(false);
							pd.dispose();
						}
						JOptionPane.showMessageDialog(null,
								lang.getStringValue("lang/common/info/workDone", "All work done!"),
								lang.getStringValue("lang/common/button/ok", "OK"),
								JOptionPane.INFORMATION_MESSAGE);
						return null;
					}
					protected void process(List<Integer> chunks) {
						if(pd!=null)
							pd.setValue(chunks.get(chunks.size()-1));
					}
				};
				sw.execute();
			}
		});
		m_menuSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
	}
	private void testDatabase() {
		String strSQL = "select count(id) from FITSHeads";
		DBOperator dbo = new DBOperator();
		ResultSet rs = dbo.Query(strSQL);
		// A null result from the probe is taken to mean the table is missing, and the table is
		// created.
		if(rs == null)
		{
			//tables not exists
			DBOperatorFITSHeads.createTables();
		}
		dbo.CloseQuery();
	}
	
	private void indexAFile(File f, boolean rewrite) {
		if(!FITSUtil.isFITSFile(f))
			return;
		DBOperatorFITSHeads dbo = new DBOperatorFITSHeads();
		int fid = DBOperator.getFileID(f);
		// getFileID returns -1 when the file has no record yet, so a record is inserted and its id
		// is used instead.
		if(-1 == fid)
			fid = DBOperator.insertFile(f, true);
		
		String strSQL = null;
		if(!rewrite) {
			strSQL = "select id from FITSHeads where fileid=" + fid + " and hduindex=0";
			ResultSet rs = dbo.getDBOpeator().Query(strSQL, 1);
			try {
				// A null result is handled like an existing row: the file is skipped. Checking
				// only hduindex 0 is enough, because every indexed file has its first card stored
				// with HDU index 0.
				if(rs == null || rs.next()) {//already indexed.
					dbo.getDBOpeator().CloseQuery();
					return;
				}
				
				dbo.getDBOpeator().CloseQuery();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		else {//delete existing data of this file.
			// Rewrite deletes all of the file's old rows first, so reindexing does not duplicate
			// cards.
			strSQL = "delete from FITSHeads where fileid=" + fid;
			DBOperator.Execute(strSQL);
		}
		
		//load file and add to table
		strSQL = "";
		Fits fit = null;
		try {
			fit = new Fits(f);
			BasicHDU[] hdus = fit.read();
			int hduIndex = 0;
			// Stays true across HDUs after the first card has been written. That card begins
			// strSQL with no leading comma, and every later card appends one. For two HDUs with 2
			// and 1 cards this gives "(f,0,0,…),(f,0,1,…),(f,1,0,…)".
			boolean loadFirstCard = false;
			for(BasicHDU hdu : hdus) {
				Cursor c = hdu.getHeader().iterator();
				int cardIndex = 0;
				
				if(!loadFirstCard && c.hasNext()) {
						HeaderCard card = (HeaderCard)c.next();
						String key = card.getKey();
						// Doubling single quotes keeps the text inside its SQL string literal. A
						// null key is left null, and %s then writes the word null.
						if(key != null)
							key = key.replace("'", "''");

						String value = card.getValue();
						if(value == null)
							value = "";
						else
							value = value.replace("'", "''");
						String comment = card.getComment();
						if(comment == null)
							comment = "";
						else
							comment = comment.replace("'", "''");
						
						strSQL = String.format("(%d,%d,%d,'%s','%s','%s')", fid, hduIndex, cardIndex, key, value, comment);
						cardIndex++;
					loadFirstCard = true;
				}
				// If the first HDU has no cards, loadFirstCard stays false and the next HDU's
				// first card starts the list instead.
				while (c.hasNext()) {
					HeaderCard card = (HeaderCard)c.next();
					String key = card.getKey();
					if(key != null)
						key = key.replace("'", "''");

					String value = card.getValue();
					if(value == null)
						value = "";
					else
						value = value.replace("'", "''");
					String comment = card.getComment();
					if(comment == null)
						comment = "";
					else
						comment = comment.replace("'", "''");
					
					strSQL += String.format(",(%d,%d,%d,'%s','%s','%s')", fid, hduIndex, cardIndex, key, value, comment);
					cardIndex++;
				}
				hduIndex++;
			}
		} catch (FitsException e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not read throws, so the file is closed in both cases.
			SafeClose.close(fit);
		}
		// strSQL is empty when no card was read. If reading throws partway, the rows built before
		// the exception are still inserted in this single multi-row INSERT.
		if(strSQL.length()>0) {
            strSQL = "INSERT INTO FITSheads(fileid, hduindex, itemindex, keyword, value, comment) VALUES " + strSQL;
            DBOperator.Execute(strSQL);
		}
	
	}
	
	public void search() {
		SearchFrame dlg = new SearchFrame();
		dlg.setVisible(true);
	}
}
