/*
 * Shows a dialog that lists the extension HDUs of one FITS file and converts the ticked table HDUs
 * into a chosen output format. The constructor runs buildGUI, which calls loadHDU to read the file
 * once and build one checkbox and one file-name field per extension. Those two arrays are shared
 * state that the Save handler later walks by index. Save reopens each ticked extension through
 * StarTableFactory and writes it with StarTableOutput into the save directory, taking the file
 * suffix from FormatConverter's format map.
 */
package org.JalroRex.FITSManager.TableFormatConvert;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.TableHDU;
import nom.tam.util.SafeClose;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;

import uk.ac.starlink.table.StarTable;
import uk.ac.starlink.table.StarTableFactory;
import uk.ac.starlink.table.StarTableOutput;
import uk.ac.starlink.table.TableFormatException;

public class FITS2_Dialog extends JDialog{
	private static final long serialVersionUID = 1L;
	private File			  m_file		   = null;
	/**
	 * Output directory, preset to the source file's folder and replaced by Browse; Save reads
	 * whatever text it holds at click time.
	 */
	private JTextField		  m_saveDir	   = new JTextField();
	
	public FITS2_Dialog(File f){
		super(Global.getMainFrame());
		this.setSize(400, 300);
		m_file = f;
		
		this.buildGUI();
	}
	
	private void buildGUI(){
		GUILang lang = Global.getGUILang();
		
		this.setTitle(lang.getStringValue("lang/formatConverter/convertfitsto", "Convert FITS's table to ..."));

		m_saveDir.setText(m_file.getParent());
		
		final JPanel pane = (JPanel)this.getContentPane();
		pane.setLayout(new BorderLayout());
		JScrollPane sc = new JScrollPane();
		pane.add(sc);
        {
        	JPanel hduPanel = new JPanel();
        	sc.getViewport().add(hduPanel);
        	// Fills m_jcb and m_jft; if the file cannot be read they stay empty arrays, so Save
        	// loops zero times.
        	this.loadHDU(hduPanel);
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
    		        
    		        // Browse only fills the text field, so a typed path is used the same way.
    		        m_saveDir.setText(f.getAbsolutePath());
    			}
            	
            });
            pane3.add(btn);
            
            btn = new JButton(lang.getStringValue("lang/formatConverter/save", "Save"));
            pane3.add(btn);
            
            btn.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					// Row i stands for HDU i+1 because loadHDU skips the primary HDU, so the
					// location fragment names that HDU, e.g. ticked row 0 of obs.fits is read as
					// "obs.fits#1".
					int len = m_jcb.length;
					final Map<String, String> ls = FormatConverter.getSupportFormats();
					for(int i = 0; i < len; ++i){
						if(m_jcb[i].isSelected()){
							try {
								final StarTable st = new StarTableFactory().makeStarTable(
										String.format("%s#%d", m_file.getAbsolutePath(), i+1));
								final String format = m_converFormat.getSelectedItem().toString();
								// Builds dir/name.suffix, e.g. with CSV chosen and the default
								// name obs.fits_1 the file becomes dir/obs.fits_1.csv.
								final String str = String.format("%s/%s.%s", m_saveDir.getText(), 
										m_jft[i].getText(), ls.get(format));
								File f = new File(str);
								 
								new StarTableOutput().writeStarTable(st, f.toString(), format);
							} catch (TableFormatException ex) {
								// The first failure shows its message and leaves the loop; files
								// already written for earlier rows stay on disk and OK is not
								// shown.
								JOptionPane.showMessageDialog(pane, ex.getMessage());
								return;
							} catch (IOException ex) {
								JOptionPane.showMessageDialog(pane, ex.getMessage());
								return;
							}
						}
					}
					// Also reached when no box was ticked.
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
        	
        	// Combo items follow the map's key order; the keys are the format names handed to
        	// StarTableOutput, and the values serve only as file suffixes.
        	final Map<String, String> ls = FormatConverter.getSupportFormats();
        	final Iterator it = ls.keySet().iterator();
        	while(it.hasNext()){
        		final Object ob = it.next();
        		dcbm.addElement(ob);
        	}
        }
	}
	
	/**
	 * Field initializers run before the constructor body, so these exist when buildGUI uses them
	 * even though they are declared below it.
	 */
	JComboBox m_converFormat = new JComboBox();
	JTextField[] m_jft = new JTextField[0];
	JCheckBox[] m_jcb = new JCheckBox[0];
	private void loadHDU(JPanel pane){
		Fits f = null;
		try {
			// A read error prints a trace and leaves the table panel empty.
			f = new Fits(m_file);
		} catch (FitsException e) {
			e.printStackTrace();
		}
		if(f == null)
			return;
		
		BasicHDU[] hdus = null;
		try {
			hdus = f.read();
		} catch (FitsException e) {
			e.printStackTrace();
			return;
		} finally {
			// Closed whether or not the read succeeds; only the returned HDU array is used after
			// this.
			SafeClose.close(f);
		}
		
		pane.setLayout(new BoxLayout(pane,BoxLayout.Y_AXIS));
		// Two columns, checkbox then name field; the same layout object serves the header panel
		// and every row panel.
		GridLayout fly=new GridLayout(0,2);
		
		JPanel pane2 = new JPanel();
		pane2.setLayout(fly);
		pane.add(pane2);
		pane2.add(new JLabel(Global.getGUILang().getStringValue("lang/formatConverter/table", "Table")));
		pane2.add(new JLabel(Global.getGUILang().getStringValue("lang/formatConverter/savefilename", "save file name")));
		
		// Index 0 is the primary HDU and is skipped, so row i pairs with hdus[i+1].
		final int len = hdus.length -1 ;
		final String filename = m_file.getName();
		m_jft = new JTextField[len];
		m_jcb = new JCheckBox[len];
		for(int i = 0; i < len; ++i){
			int j = i + 1;
			BasicHDU hdu = hdus[j];
			final String cls = hdu.getClass().toString();
			
			JPanel pn = new JPanel();
			pn.setLayout(fly);
			
			m_jcb[i] = new JCheckBox();
			// Label joins the HDU number with the simple class name, e.g. "class
			// nom.tam.fits.BinaryTableHDU" gives ".[1]_BinaryTableHDU".
			m_jcb[i].setText(String.format(".[%d]_%s", j, cls.substring(cls.lastIndexOf('.') + 1)));
			pn.add(m_jcb[i]);
			pane.add(pn);
			
			m_jft[i] = new JTextField();
			pn.add(m_jft[i]);
			
			// Non-table HDUs are listed but disabled, so their boxes cannot be ticked and Save
			// passes over them.
			if(hdu instanceof TableHDU){
				m_jcb[i].setEnabled(true);
				m_jft[i].setEnabled(true);
			}else{
				m_jcb[i].setEnabled(false);
				m_jft[i].setEnabled(false);
			}
				
			// Default output name is the source file name plus the HDU number, e.g. obs.fits_2.
			m_jft[i].setText(String.format("%s_%d", filename, j));
		}
	}
}
