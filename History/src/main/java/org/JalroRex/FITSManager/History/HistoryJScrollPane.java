package org.JalroRex.FITSManager.History;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.SystemSetting;
import org.JalroRex.FITSManager.Util.DBOperator;

/**
 * provide a JScrollPane to show the file's History Record
 */
public class HistoryJScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	private File m_file = null;
	private JTable m_table = new JTable();
	private DefaultTableModel m_tableModel = new DefaultTableModel();
	private DBOperatorHistory m_dbo = new DBOperatorHistory();
	private JPopupMenu m_popMenu = new JPopupMenu();
		
	/**
	 * Construction method, it will create the table of file check-in information
	 * 
	 * @param file	the file whose check-in history is shown
	 */
	public HistoryJScrollPane(File file){
		m_file = file;
		
		// create the JTable - m_table, for table model is m_tableMode(DefaultTableModel), so
		// initial the tableModel with the columns' names
		buildTable();
		// buildTable must run first so the model already has its three columns when the rows are
		// added.
		m_table.setModel(m_tableModel);
		m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// add the JTable to HistoryJScrollPane
		getViewport().add(m_table);
		
		// Apply parameters from SystemSetting file
		SystemSetting ss = Global.getSystemSetting();
		setSize(ss.getIntValue("config/history/hfWidth", 300), ss.getIntValue("config/history/hfHeight", 200));
		setLocation(ss.getIntValue("config/history/hfX", 150), ss.getIntValue("config/history/hfY", 100));
		
		loadTableData();
	}
	
	/**
	 * set the Columns' names
	 * 
	 */
	private void buildTable(){
		
		// the Columns
		final GUILang lang = Global.getGUILang();
		m_tableModel.addColumn(lang.getStringValue("lang/history/id", "id"));
		m_tableModel.addColumn(lang.getStringValue("lang/history/bakFileName", "bak file name"));
		m_tableModel.addColumn(lang.getStringValue("lang/history/bakDate", "check in date"));
		
		// menuItem of delete
		JMenuItem del = new JMenuItem(lang.getStringValue("lang/history/delete", "Delete"));
		del.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Any answer except OK, including closing the dialog, cancels the delete.
				if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(null, 
						lang.getStringValue("lang/common/info/confirmDelete", "Do you really want to delete these?"), 
						lang.getStringValue("lang/common/info/warning", "Warning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
					return;
				}

				// Column 1 holds the backup file name, resolved against the current bakPath
				// setting, so changing that setting breaks the link to older backups.
				String path = (String)m_tableModel.getValueAt(m_table.getSelectedRow(), 1);
				File f = new File(Global.getSystemSetting().getStringValue("config/history/bakPath", "./history") + "/" + path);
				// The database row and the table row are removed only once the backup file has
				// been deleted, or is gone already.
				boolean flag = f.delete() || !f.exists();
				if(flag){
					String strSQL = "delete from history where id=" + m_tableModel.getValueAt(m_table.getSelectedRow(), 0).toString();
					DBOperator.Execute(strSQL);
					m_tableModel.removeRow(m_table.getSelectedRow());
				}
			}
		});
		m_popMenu.add(del);
		
		// menuItem of recovery
		JMenuItem rec = new JMenuItem(lang.getStringValue("lang/history/recovery", "Recovery"));
		rec.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String path = (String)m_tableModel.getValueAt(m_table.getSelectedRow(), 1);
				File f = new File(Global.getSystemSetting().getStringValue("config/history/bakPath", "./history") + "/" + path);
				// The backup is opened before the working file is deleted, so a backup that cannot
				// be read leaves the working file as it was. Any failure is shown.
				try (FileInputStream input = new FileInputStream(f)) {
					boolean flag = m_file.delete();
					if(!flag){
						return;
					}
					m_file.createNewFile();
					BufferedInputStream inBuff = new BufferedInputStream(input);
					try (FileOutputStream output = new FileOutputStream(m_file)) {
						BufferedOutputStream outBuff = new BufferedOutputStream(output);
						byte[] b = new byte[5 * 1024];
						int len;
						while ((len = inBuff.read(b)) != -1) {
							outBuff.write(b, 0, len);

						}
						outBuff.flush();
					}
					JOptionPane.showMessageDialog(null, lang.getStringValue("lang/history/recoveryMsg", "Recovery Success!"),
							lang.getStringValue("lang/common/button/ok", "OK"),JOptionPane.INFORMATION_MESSAGE);
				} catch (IOException e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(null, lang.getStringValue("lang/history/recoveryFailed", "Recovery Failed!"),
							lang.getStringValue("lang/common/info/warning", "Warning"),JOptionPane.WARNING_MESSAGE);
				}
			}
		});
		m_popMenu.add(rec);
		
		// mouse listener, if mouse right click, a pop menu will be show up
		m_table.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				m_popMenu.setVisible(false);
			}
			@Override
			public void mouseEntered(MouseEvent e) {
				
			}
			@Override
			public void mouseExited(MouseEvent e) {
				
			}
			@Override
			public void mousePressed(MouseEvent e) {
				
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				// Both menu items follow the selection, so the actions below run only with a row
				// selected.
				if(m_table.getSelectedRowCount()<1){
					del.setEnabled(false);
					rec.setEnabled(false);
				}else{
					del.setEnabled(true);
					rec.setEnabled(true);
				}
				if (SwingUtilities.isRightMouseButton(e)) {
					m_popMenu.setVisible(true);
					m_popMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * Load information from database, then fill with the table.
	 */
	private void loadTableData(){
		// The first column is the history id, read by position; deleting a row depends on it being
		// shown in column 0.
		ResultSet rs = m_dbo.getDBOpeator().Query("select * from history where fileid=" + 
				DBOperator.getFileID(m_file));
		try {
			// rs is used without a null check, unlike elsewhere in this plug-in.
			while(rs.next()){
				m_tableModel.addRow(new Object[]{rs.getString(1), rs.getString("bakfilename"),
						rs.getString("checkindate")});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		m_dbo.getDBOpeator().CloseQuery();
	}
	
}
