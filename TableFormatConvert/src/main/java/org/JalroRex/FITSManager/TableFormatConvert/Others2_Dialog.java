/*
 * Shows a dialog that converts a whole table file of any format StarTableFactory can read into a
 * chosen output format. buildGUI sets up the file-name field, the save directory with its Browse
 * button, and the format combo filled from FormatConverter's map. Save reads the source through
 * StarTableFactory, which detects the input format, then writes it with StarTableOutput to
 * saveDir/name.suffix. Each failure is reported in a message box and ends the attempt there.
 */
package org.JalroRex.FITSManager.TableFormatConvert;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;

import uk.ac.starlink.table.StarTable;
import uk.ac.starlink.table.StarTableFactory;
import uk.ac.starlink.table.StarTableOutput;
import uk.ac.starlink.table.TableFormatException;

public class Others2_Dialog extends JDialog{
	private static final long serialVersionUID = 1L;
	private File			  m_file		   = null;
	/**
	 * Output directory, preset to the source file's folder and read as text when Save is clicked.
	 */
	private JTextField		  m_saveDir	   = new JTextField();
	
	public Others2_Dialog(File f){
		super(Global.getMainFrame());
		this.setSize(300, 200);
		m_file = f;
		
		this.buildGUI();
	}
	
	private void buildGUI(){
		GUILang lang = Global.getGUILang();
		
		this.setTitle(lang.getStringValue("lang/formatConverter/convertothersto", "Convert other table to ..."));

		m_saveDir.setText(m_file.getParent());
		
		final JPanel pane = (JPanel)this.getContentPane();
		pane.setLayout(new BorderLayout());
		
        {
        	JPanel pane5 = new JPanel();
        	pane.add(pane5, BorderLayout.CENTER);
        	
        	pane5.add(new JLabel(lang.getStringValue("lang/formatConverter/savefilename", "save file name:")));
        	pane5.add(m_jft);
        	
        	// The default name keeps the full source name, so the suffix is appended to it, e.g.
        	// cat.xml saved as CSV becomes cat.xml.csv.
        	m_jft.setText(m_file.getName());
        }
        
        {
        	final JPanel pane2 = new JPanel();
        	pane.add(pane2, BorderLayout.SOUTH);
        	pane2.setLayout(new BorderLayout());
        	pane2.add(m_saveDir);
        	pane2.add(new JLabel(lang.getStringValue("lang/formatConverter/savedir", "Save Dir:")), BorderLayout.WEST);
        	
        	final JPanel pane3 = new JPanel();
        	pane2.add(pane3, BorderLayout.EAST);
        	
            JButton btn = new JButton(lang.getStringValue("lang/formatConverter/browse", "Browse"));
            btn.addActionListener(new ActionListener(){

    			@Override
    			public void actionPerformed(ActionEvent event) {
    				JFileChooser jfc = new JFileChooser();
    		        jfc.setCurrentDirectory(m_file.getParentFile());
    		        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    		        if(jfc.showSaveDialog(pane) != JFileChooser.APPROVE_OPTION)
    		        	return;
    		        
    		        File f = jfc.getSelectedFile();
    		        if(f == null)
    		        	return;
    		        
    		        // Browse only fills the text field; a typed path is used just the same.
    		        m_saveDir.setText(f.getAbsolutePath());
    			}
            	
            });
            pane3.add(btn);
            
            btn = new JButton(lang.getStringValue("lang/formatConverter/save", "Save"));
            pane3.add(btn);
            
            btn.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					final Map<String, String> ls = FormatConverter.getSupportFormats();
					StarTable st;
					// The selected item is a map key: it names the output format for
					// StarTableOutput and looks up the file suffix.
					final String format = m_converFormat.getSelectedItem().toString();
					// Path is joined with "/", e.g. directory dir, name cat and VOTable give
					// dir/cat.vot.
					final String str = String.format("%s/%s.%s", m_saveDir.getText(), 
							m_jft.getText(), ls.get(format));
					
					File f = new File(str);
					try {
						// The plain path carries no #n fragment, unlike the FITS dialog, so no
						// particular extension is requested.
						st = new StarTableFactory().makeStarTable(m_file.toString());
					} catch (TableFormatException ex) {
						// Reading and writing fail separately; each shows the exception message
						// and returns before OK, leaving the dialog open for another try.
						JOptionPane.showMessageDialog(pane, ex.getMessage());
						return;
					} catch (IOException ex) {
						JOptionPane.showMessageDialog(pane, ex.getMessage());
						return;
					}
					
					try {
						new StarTableOutput().writeStarTable(st, f.toString(), format);
					} catch (TableFormatException ex) {
						JOptionPane.showMessageDialog(pane, ex.getMessage());
						return;
					} catch (IOException ex) {
						JOptionPane.showMessageDialog(pane, ex.getMessage());
						return;
					}
					
					// Shown only after the write returned without an exception.
					JOptionPane.showMessageDialog(pane, "OK");
				}
            	
            });
        }
        
        {
        	final JPanel pane4 = new JPanel();
        	pane.add(pane4, BorderLayout.NORTH);
        	
        	pane4.add(new JLabel(lang.getStringValue("lang/formatConverter/convertto", "Convert to:")));
        	pane4.add(m_converFormat);
        	DefaultComboBoxModel dcbm = new DefaultComboBoxModel();
        	m_converFormat.setModel(dcbm);
        	
        	// Items come in the map's key order, as in the FITS dialog.
        	final Map<String, String> ls = FormatConverter.getSupportFormats();
        	final Iterator it = ls.keySet().iterator();
        	while(it.hasNext()){
        		final Object ob = it.next();
        		dcbm.addElement(ob);
        	}
        }
	}
	
	/**
	 * Initialized before the constructor body runs, so buildGUI can add these to the panels
	 * although they are declared after it.
	 */
	JComboBox m_converFormat = new JComboBox();
	JTextField m_jft = new JTextField();
}
