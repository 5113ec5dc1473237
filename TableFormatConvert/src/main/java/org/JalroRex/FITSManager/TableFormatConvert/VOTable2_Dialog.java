/*
 * Swing dialog that lets the user pick tables from one VOTable file and write each chosen table in
 * another table format. Construction parses the file, counts the TABLE children of every RESOURCE,
 * and builds one checkbox and one file-name field per table. A parallel array keeps the parsed
 * table elements at the same index. On Save, each checked table is wrapped as a StarTable and
 * written into the save directory, using the format picked from the
 * FormatConverter.getSupportFormats keys and that map's value as the file extension.
 */
package org.JalroRex.FITSManager.TableFormatConvert;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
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

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import uk.ac.starlink.table.StarTable;
import uk.ac.starlink.table.StarTableOutput;
import uk.ac.starlink.table.TableFormatException;
import uk.ac.starlink.votable.TableElement;
import uk.ac.starlink.votable.VOElement;
import uk.ac.starlink.votable.VOElementFactory;
import uk.ac.starlink.votable.VOStarTable;

public class VOTable2_Dialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	private File m_file = null;

	/**
	 * 
	 * @param f the file name can not be null
	 */
	public VOTable2_Dialog( File f ){
		super(Global.getMainFrame());	
		setSize(400,300);
		// Must be assigned before buildGUI, which reads this file's parent and parses it; a null
		// file fails there.
		m_file = f;
		buildGUI();
	}
	
	/**
	 * Field initializers run before the constructor body, so this field exists when buildGUI fills
	 * it.
	 */
	private JTextField m_saveDir = new JTextField();
	
	private void buildGUI(){
		GUILang lang = Global.getGUILang();
	
		setTitle( lang.getStringValue("lang/formatConverter/convertvotableto" , 
									"Convert VOTable to ..." ) );
		m_saveDir.setText(m_file.getParent());
		JPanel pane = ( JPanel) getContentPane();
		pane.setLayout( new BorderLayout() );		
		final JScrollPane sc = new JScrollPane();	
		pane.add(sc);
		final JPanel hduPanel = new JPanel();		
		sc.getViewport().add(hduPanel);
		// Fills the panel and the m_jcb, m_jft and m_tables arrays; if parsing fails they stay
		// empty, and Save writes nothing and reports OK.
		loadHDU(hduPanel);
		
		JPanel pane2 = new JPanel();
		pane.add(pane2,BorderLayout.SOUTH);
		pane2.setLayout(new BorderLayout());
		pane2.add(this.m_saveDir);
		pane2.add(new JLabel(lang.getStringValue("lang/formatConverter/savedir", "Save Dir:")),
				BorderLayout.WEST);
		JPanel pane3 = new JPanel();
		pane2.add(pane3,BorderLayout.EAST);
		JButton btn = new JButton( lang.getStringValue("lang/formatConverter/browse" , "Browse"));
		btn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				final JFileChooser jfc = new JFileChooser();
				jfc.setCurrentDirectory(m_file.getParentFile());
				jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if(jfc.showSaveDialog(pane) != JFileChooser.APPROVE_OPTION)
					return;
				File f= jfc.getSelectedFile();
				if ( f != null )
					m_saveDir.setText( f.getAbsolutePath() );
			}
		});
		pane3.add(btn);
		btn = new JButton(lang.getStringValue("lang/formatConverter/save" , "Save"));
		pane3.add(btn);
		
		btn.addActionListener( new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// The checkbox, name-field and table arrays share one index, so checkbox i selects
				// m_tables[i] and its name comes from m_jft[i].
				int len = m_jcb.length;
				Map<String,String> ls = FormatConverter.getSupportFormats();
				for ( int i = 0; i < len ; ++i )
				{
					if ( m_jcb[i].isSelected() ){
						try {
							StarTable st = new VOStarTable((TableElement) m_tables[i]);
							String format = m_converFormat.getSelectedItem().toString();							
							// Example: save dir "/data", name field "sky.vot_0" and a format whose
							// map value is "fits" give "/data/sky.vot_0.fits".
							String str = String.format("%s/%s.%s",m_saveDir.getText(), 
									m_jft[i].getText(),
									ls.get(format));
							File f = new File(str);
							new StarTableOutput().writeStarTable(st, f.toString(), format);
						} catch (TableFormatException e1) {
							JOptionPane.showMessageDialog(pane, e1.getMessage() );
							return;
						} catch (IOException e1) {
							JOptionPane.showMessageDialog(pane, e1.getMessage());
							return;
						}
					}
				}
				// Reached only when every checked table was written.
				JOptionPane.showMessageDialog(pane, "OK");
			}			
		});
		
		JPanel pane4 = new JPanel();
		pane.add(pane4,BorderLayout.NORTH);
		pane4.add(new JLabel(lang.getStringValue("lang/formatConverter/convertto",
			"Convert to:")));
		pane4.add(m_converFormat);
		// The combo is filled after the Save listener is attached, which is fine because the
		// listener reads the selection only when clicked.
		DefaultComboBoxModel dcbm = new DefaultComboBoxModel();
		m_converFormat.setModel(dcbm);
		Map<String,String> ls = FormatConverter.getSupportFormats();
		// Items appear in the map's key iteration order.
		for ( Object ob : ls.keySet() ){
			dcbm.addElement(ob);
		}
	}
	
	JComboBox m_converFormat = new JComboBox();
	JTextField[] m_jft = new JTextField[0];
	JCheckBox[] m_jcb = new JCheckBox[0];
	/**
	 * Parallel to m_jft and m_jcb; null until loadHDU reaches its allocation.
	 */
	VOElement[/*数量*/] m_tables = null;
	
	private void loadHDU( JPanel pane ){	
		VOElement top = null;
		try {
			// On a parse error the stack trace is printed and the dialog opens with no table rows.
			top = new VOElementFactory().makeVOElement(m_file);
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if ( top == null ){
			return ;
		}
		int tableCount = 0;
		// First pass only counts tables so the three arrays can be sized before any rows are
		// built; getElementsByTagName also matches RESOURCE elements nested at any depth.
		NodeList nl = top.getElementsByTagName("RESOURCE");
		int nllen = nl.getLength();
		for ( int i = 0; i < nllen; ++i ){
			VOElement resource = (VOElement)nl.item(i);
			VOElement[] ts = resource.getChildrenByName("TABLE");
			tableCount += ts.length;
		}

			
		pane.setLayout(new BoxLayout(pane,BoxLayout.Y_AXIS));	
	    // One two-column GridLayout instance is shared by the header panel and every row panel.
	    GridLayout fly = new GridLayout(0,2);
		JPanel pane2 = new JPanel();
		pane2.setLayout(fly);
		pane.add(pane2);
		pane2.add(new JLabel(Global.getGUILang().getStringValue("lang/formatConverter/table", 
						"Table")));
		pane2.add(new JLabel(Global.getGUILang().getStringValue("lang/formatConverter/savefilename",
						"save file name")));
		// Runs across all resources, so indices stay continuous: resources holding 2 and 1 tables
		// give rows 0, 1 and 2.
		int count = 0;
		m_jft = new JTextField[tableCount];
		m_jcb = new JCheckBox[tableCount];
		m_tables = new VOElement[tableCount];
		for ( int j = 0; j < nllen ; ++j){
			VOElement resource = (VOElement)nl.item(j);
			VOElement[] ts = resource.getChildrenByName("TABLE");
			int len = ts.length;
			
			File f = m_file;
			String filename = f.getName();
			for ( int i = 0 ;i < len; ++i,++count ){			
				m_tables[count] = ts[i];
				JPanel pn = new JPanel();
				pn.setLayout(fly);
				
				m_jcb[count] = new JCheckBox();
				m_jcb[count].setText(String.format(".Table[%d]",count) );
				pn.add(m_jcb[count]);
				pane.add(pn);
				
				m_jft[count] = new JTextField();
				pn.add(m_jft[count]);

				// Default name is the source file name plus the table index, such as "sky.vot_2";
				// the extension is added only at save time.
				m_jft[count].setText(String.format("%s_%d", filename,count));

			}
		}

	}	
}
