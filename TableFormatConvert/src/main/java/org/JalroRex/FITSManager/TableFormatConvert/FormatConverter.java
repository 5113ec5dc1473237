/*
 * Adds a table-format conversion submenu to the main frame's first menu and opens the matching
 * conversion dialog for the file selected in the file list view. Only one instance is kept at a
 * time. The constructor registers itself, builds the submenu and its listeners, and adds a node to
 * the configuration dialog. dispose takes the submenu back out and clears the instance, so a later
 * initialize builds it again. The static format map is shared with both dialogs, which fill their
 * format combo from its keys and take output suffixes from its values.
 */
package org.JalroRex.FITSManager.TableFormatConvert;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.MainFrame.ConfigurationListener;
import org.JalroRex.FITSManager.Util.FITSUtil;
import org.JalroRex.FITSManager.Util.VOTableUtil;

public class FormatConverter {
	static private FormatConverter instance = null;
	/**
	 * Creates the instance lazily; the constructor stores itself in instance, so the result of new
	 * is not kept here.
	 */
	static public FormatConverter getFormatConverter(){
		if(instance == null)
			new  FormatConverter();
		
		return instance;
	}
	
	/**
	 * Maps each format name, given to StarTableOutput as the output format, to the suffix added to
	 * saved files, e.g. CSV to csv; ASCII yields a double suffix such as name.ascii.txt.
	 */
	static Map<String, String> m_supportFormats = new HashMap<String, String>();
	static public Map<String, String> getSupportFormats(){
		// Filled on the first call only; the same map object is returned every time, so all
		// callers share it.
		if(m_supportFormats.isEmpty()){
			m_supportFormats.put("TST", "tst");
			m_supportFormats.put("mirage", "ima");
			m_supportFormats.put("CSV", "csv");
			m_supportFormats.put("HTML", "html");
			m_supportFormats.put("Text", "txt");
			m_supportFormats.put("ASCII", "ascii.txt");
			m_supportFormats.put("FITS", "fit");
			m_supportFormats.put("VOTable", "vot");
		}
		
		return m_supportFormats;
	}
	
	static public void initialize(){
		FormatConverter.getFormatConverter();
	}
	
	static public void dispose(){
		if(instance == null)
			return;
		// Undoes the constructor's insert of the submenu at index 0 of the first menu.
		Global.getMainFrame().getJMenuBar().getMenu(0).remove(instance.m_fileMenu);
		instance = null;
	}
	
	private JMenu			  m_fileMenu 	   = null;
	JMenuItem 	m_FITSTo     = null;
	JMenuItem 	m_VOTableTo  = null;
	JMenuItem 	m_OthersTo   = null;
	private FormatConverter(){
		// Assigned first so getFormatConverter sees the instance before the rest of the setup
		// finishes.
		FormatConverter.instance = this;
		
		GUILang lang = Global.getGUILang();
		
		m_fileMenu = new JMenu(lang.getStringValue("lang/formatConverter/menu", " Table Format Convert..."));
		m_FITSTo    = new JMenuItem(lang.getStringValue("lang/formatConverter/fitsto", "FITS To ..."));
		m_VOTableTo = new JMenuItem(lang.getStringValue("lang/formatConverter/votableto", "VOTable To ..."));
		m_OthersTo  = new JMenuItem(lang.getStringValue("lang/formatConverter/othersto", "Others To ..."));
		
		 //start file list view context...
		Global.getMainFrame().getJMenuBar().getMenu(0).insert(m_fileMenu, 0);
		// Enabling is recomputed each time the submenu opens, from the current list selection:
		// nothing selected or a folder disables all three items, a FITS file enables FITS To and
		// Others To, a VOTable enables VOTable To and Others To, and any other file enables only
		// Others To.
		m_fileMenu.addMenuListener(new MenuListener(){

			@Override
			public void menuCanceled(MenuEvent arg0) {
			}

			@Override
			public void menuDeselected(MenuEvent arg0) {
			}

			@Override
			public void menuSelected(MenuEvent arg0) {
				File f = Global.getFListViewOperator().getSelectedFile();
				if(f == null || f.isDirectory()){
					m_FITSTo.setEnabled(false);
					m_VOTableTo.setEnabled(false);
					m_OthersTo.setEnabled(false);
					return;
				}
				
				// FITS is tested before VOTable, so a file that passes both checks is treated as
				// FITS.
				if(FITSUtil.isFITSFile(f)){
					m_FITSTo.setEnabled(true);
					m_VOTableTo.setEnabled(false);
					m_OthersTo.setEnabled(true);
				}
				else if(VOTableUtil.isVOTable(f)){
					m_FITSTo.setEnabled(false);
					m_VOTableTo.setEnabled(true);
					m_OthersTo.setEnabled(true);
				}else{
					m_FITSTo.setEnabled(false);
					m_VOTableTo.setEnabled(false);
					m_OthersTo.setEnabled(true);
				}
			}
        });
		
        m_fileMenu.add(m_FITSTo);
		m_fileMenu.add(m_VOTableTo);
		m_fileMenu.add(m_OthersTo);
        
        // The selection is read again at click time and rechecked, so the dialog opens only for a
        // file of the matching type.
        m_FITSTo.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				File f = Global.getFListViewOperator().getSelectedFile();
				if(f == null)
					return;
				
				if(!FITSUtil.isFITSFile(f))
					return;
				
				new FITS2_Dialog(f).setVisible(true);
			}
         });
        
        m_VOTableTo.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				File f = Global.getFListViewOperator().getSelectedFile();
				if(f == null)
					return;
				
				if(!VOTableUtil.isVOTable(f))
					return;
				
				new VOTable2_Dialog(f).setVisible(true);
			}
         });
        
        // Others To needs only a non-null selection; the dialog leaves input-format detection to
        // StarTableFactory.
        m_OthersTo.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				File f = Global.getFListViewOperator().getSelectedFile();
				if(f == null)
					return;
				
				new Others2_Dialog(f).setVisible(true);
			}
         });
        
        // Registers a node in the configuration tree whose view is a read-only description text.
        Global.getConfigurationDialog().addConfiguration(new ConfigurationListener(){
        	DefaultMutableTreeNode treenode = new DefaultMutableTreeNode("formatConverter");
        	 {
	        	String str = Global.getGUILang().getStringValue("lang/formatConverter", "FormatConverter");
	        	treenode.setUserObject(str);
        	 }
			public MutableTreeNode getConfigurationNode() {
				return treenode;
			}
			public JComponent getConfigurationView(TreeSelectionEvent e) {
				// A new panel is built each time the view is requested.
				JPanel pane = new JPanel();
				String str = Global.getGUILang().getStringValue("lang/formatConverter/description", "This is about FormatConverter Plug-in.");
				JTextPane jtp = new JTextPane();
				jtp.setEditable(false);
				jtp.setText(str);
				
				pane.setLayout(new BorderLayout());
				pane.add(jtp, BorderLayout.NORTH);
				
				return pane;
			}
        });
        
        //end file list view context...
	}
}
