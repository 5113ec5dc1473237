package org.JalroRex.FITSManager.History;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.JalroRex.FITSManager.FListViewOperator.FListViewOperateEvent;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperateListener;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperator;
import org.JalroRex.FITSManager.FListViewOperator.FilePropertyDialog;
import org.JalroRex.FITSManager.FListViewOperator.FilePropertyDialogListener;
import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.MainFrame.ConfigurationListener;
import org.JalroRex.FITSManager.SystemSetting;
import org.JalroRex.FITSManager.Util.DBOperator;
import org.JalroRex.FITSManager.Util.FileUtil;

/**
 * The basic tools of History Plug-in, Here is the main operations about History
 */
public class History {

	JMenu m_history = null;
	JMenuItem m_checkin = null;
	JMenuItem m_viewHistory = null;
	
	FListViewOperator m_flvo = null;
	
	DBOperatorHistory m_dbo = new DBOperatorHistory();

	public void dispose(){
		Global.getFListViewOperator().getPopupMenu().remove(m_history);
	}
	
	/**
	 * Construction method, it will create GUI of History plug-in and initial some listeners.
	 */
	public History(){
		// Must run before the menus are built; a null result from the count query is taken as a
		// missing table, and the table is created then.
		testDatabase();	// test database
		
		GUILang lang = Global.getGUILang();		// the language record

		// create menu - History
		m_history = new JMenu(lang.getStringValue("lang/history", "History"));

		// create menu item - checkIn
		m_checkin = new JMenuItem(lang.getStringValue("lang/history/checkIn", "check in"));
		m_history.add(m_checkin);

		// create menu item - view History 
		m_viewHistory = new JMenuItem(lang.getStringValue("lang/history/viewHistory", "view histories"));
		m_history.add(m_viewHistory);

		// insert History MeunItem into the popup Menu of FListView
		m_flvo = Global.getFListViewOperator();
		m_flvo.insertIntoPopupMenu(m_history);

		// add ActionLinstener of checkin, check in files.
		m_checkin.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				checkin();
			}
	
		});
		
		// add ActionListener of view histories, view check in information of selected files
		m_viewHistory.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewHistory();
			}
			
		});
		
		// add FListViewOperatListener
		m_flvo.addFListViewOperatListener(new FListViewOperateListener() {
			@Override
			public void beforeShowPopupMenuListener(FListViewOperateEvent e) {
				// The History menu is only usable while at least one file is selected in the list
				// view.
				m_history.setEnabled(m_flvo.isFilesSelected());
			}

			@Override
			public void doubleClick(FListViewOperateEvent e) {
			}
		});
		
		// add filePropertyListener
		FilePropertyDialog.addPropertyListener(new FilePropertyDialogListener() {

			// Read once when the listener is made, so the tab name does not follow a later
			// language change.
			final String strHis = lang.getStringValue("lang/history", "History");
			
			@Override
			public String getPropertyTabbedName() {
				return strHis;
			}

			@Override
			public void showPropertyTabbedPageContent(ChangeEvent e,
					JPanel pane, File mFile) {
				
				pane.setLayout(new BorderLayout());
				pane.add(new HistoryJScrollPane(mFile), BorderLayout.CENTER);
			}
		});
		Global.getConfigurationDialog().addConfiguration(
				new ConfigurationListener() {

					// The node name is replaced right away by the localized text in the
					// initializer below.
					DefaultMutableTreeNode treenode = new DefaultMutableTreeNode("History");
					
					{
						String str = Global.getGUILang().getStringValue("lang/history", "History");
						treenode.setUserObject(str);
					}
					
					@Override
					public MutableTreeNode getConfigurationNode() {
						return treenode;
					}

					@Override
					public JComponent getConfigurationView(TreeSelectionEvent e) {
						
						JPanel pane = new JPanel();
						
						String str = Global.getGUILang().getStringValue("lang/history/description", "This is about History Plug-in.");
						JTextPane jtp = new JTextPane();
						jtp.setEditable(false);
						jtp.setText(str);
						
						pane.setLayout(new BorderLayout());
						pane.add(jtp, BorderLayout.NORTH);
						
						return pane;
					}
					
				}
				);
	}

	/**
	 * test the database to make sure it's all right.
	 */
	private void testDatabase(){
		String strSQL = "select count(id) from history";
		ResultSet rs = m_dbo.getDBOpeator().Query(strSQL);

		// A null ResultSet is the only sign of failure checked here; any query error leads to
		// createTables.
		if (null == rs) {
			DBOperatorHistory.createTables();
		}
		m_dbo.getDBOpeator().CloseQuery();
	}
	
	/**
	 * check in the selected file's backup copy, write the history into database.
	 */
	public void checkin(){
		File[] fs = m_flvo.getSelectedFiles();
		
		// Get bak file path and filename.
		SystemSetting ss = Global.getSystemSetting();
		String bakPath = ss.getStringValue("config/history/bakPath", "./history");
		
		GUILang lang = Global.getGUILang();
		
		// Entries that are neither files nor folders are skipped without notice, and the done
		// message shows even then.
		for (File f : fs) {
			if (f.isFile()){
				copyFile(new File(bakPath), f);
			}
			else if (f.isDirectory()) {
				copyFolder (new File(bakPath), f);
			}
		}
		JOptionPane.showMessageDialog(null, lang.getStringValue("lang/history/checkInMsg", "Bakup Finish!"),
				lang.getStringValue("lang/common/button/ok", "OK"),JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * copy a folder and all sub-folders and sub-files in the folder, write the history into database
	 * 
	 * @param dir the tobe destination of backup file
	 * @param f	the file that need to be copied
	 */
	private void copyFolder(File dir, File f){
		// Hidden entries are left out because useFileHiding is true.
		File[] fs = FileSystemView.getFileSystemView().getFiles(f, true);
		
		for (File ff : fs) {
			if (ff.isFile())
				copyFile(dir, ff);
			else if (ff.isDirectory())
				copyFolder(dir, ff);
		}
	}
	
	/**
	 * copy a file, write the history into database
	 * 
	 * @param dir the tobe destination of backup file
	 * @param f	the file that need to be copied
	 */
	private void copyFile(File dir, File f){
		
		// Make the backup path and filename
		Date theDate = new Date();
		String strBakFileName = f.getName() + "_" 
					+ theDate.getTime() + "." + FileUtil.getFileSuffix(f); 
		String strPath = dir.getAbsolutePath() + "/" + strBakFileName;
		File nf = new File(strPath);
		
		// Ensure make a new file
		int iNewNameCount = 0;
		// Adds a counter until the name is free: with a time of 1000, a.fits gives
		// a.fits_1000.<suffix>, then a.fits_1000_1.<suffix>, and so on.
		while(nf.exists()) {
			++iNewNameCount;
			strBakFileName = f.getName() + "_" 
				+ theDate.getTime() + "_" + iNewNameCount + "." + FileUtil.getFileSuffix(f); 
			strPath = dir.getAbsolutePath() + "/" + strBakFileName;
			nf = new File(strPath);
		}
		
		// copy file from f to nf
		try{
			// An IOException anywhere in the copy is shown, the partial copy removed, and no
			// history row written.
			nf.createNewFile();
			try (FileInputStream input = new FileInputStream(f); FileOutputStream output = new FileOutputStream(nf)) {
				BufferedInputStream inBuff = new BufferedInputStream(input);
				BufferedOutputStream outBuff = new BufferedOutputStream(output);
				byte[] b = new byte[1024 * 5];
				int len;
				while((len = inBuff.read(b)) != -1){
					outBuff.write(b, 0, len);
				}
				outBuff.flush();
			}
		}catch(IOException e){
			e.printStackTrace();
			nf.delete();
			GUILang lang = Global.getGUILang();
			JOptionPane.showMessageDialog(null, lang.getStringValue("lang/history/checkInFailed", "Check in failed: ") + f.getPath(),
					lang.getStringValue("lang/common/info/warning", "Warning"),JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// insert check-in information to database
		int fid = DBOperator.getFileID(f);
		// A file not yet in the file list is added first, so the history row always has a file id.
		if (-1 == fid) {
			fid = DBOperator.insertFile(f, true);
		}
		// The date is stored in java.sql.Timestamp's text form, which Derby reads as a TIMESTAMP.
		m_dbo.insertCheckInInfo(String.valueOf(fid), strBakFileName, new Timestamp(theDate.getTime()).toString(), false);
		
	}
	
	/**
	 * pop up a dialog to show the selected file's history information.
	 */
	public void viewHistory(){
		File file = m_flvo.getSelectedFile();
		HistoryFrame hisFrame = new HistoryFrame(file);
		hisFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		hisFrame.setVisible(true);
	}

}
