/*
 * A four-column table (hduindex, keyword, value, comment) with one shared control panel. Each
 * setSQLCtrl method builds the panel for its column on first use and then swaps it into that
 * shared panel. Only the keyword panel writes anything back: a condition such as " keyword like
 * abc" goes into the cell being edited.
 */
package org.JalroRex.FITSManager.FITSHeads;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * SQLTable is the table for displaying and edit SQL information.<br>
 * Its columns are 'hduindex', 'keyword', 'value' and 'comment'.<br>
 * Each column has a control panel for editing its condition.
 */
class SQLTable extends JTable {
	private static final long serialVersionUID = 1L;
	private DefaultTableModel m_model = null;
	JPanel m_paneSQLCtrl = new JPanel();
	
	
	public SQLTable() {
		m_model = new DefaultTableModel();
		m_paneSQLCtrl.setLayout(new BorderLayout());
		setModel(m_model);
		this.buildColumns();
	}
	public JPanel getSQLCtrl() {
		return m_paneSQLCtrl;
	}
	public void buildColumns() {
		m_model.addColumn("hduindex");
		m_model.addColumn("keyword");
		m_model.addColumn("value");
		m_model.addColumn("comment");
	}
	JPanel m_panHDU = null;
	void setSQLCtrlHDUIndex() {
		
		// Built once and reused, so what was typed in the area and the checkbox state survive
		// switching to another column and back.
		if(m_panHDU == null) {
			m_panHDU = new JPanel();
			m_panHDU.setLayout(new BorderLayout());
			m_panHDU.add(new JButton("OK"), BorderLayout.NORTH);
			JTextArea area = new JTextArea();
			area.setSize(200, 200);
			area.setFocusable(true);
			m_panHDU.add(area, BorderLayout.CENTER);
			m_panHDU.add(new JCheckBox("check"), BorderLayout.SOUTH);
		}
		// removeAll clears whichever column panel was shown before, so the shared panel holds only
		// one column's controls at a time.
		m_paneSQLCtrl.removeAll();
		m_paneSQLCtrl.add(m_panHDU, BorderLayout.CENTER);
	}
	JPanel m_panKey = null;
	void setSQLCtrlKeyword() {
		if(m_panKey==null) {
			m_panKey = new JPanel();
			// Zero rows with five columns lays out the five components in one row: blank, label,
			// operator combo, text field, blank.
			GridLayout grid = new GridLayout(0,5);
			m_panKey.setLayout(grid);
			JLabel la=new JLabel("Keyword");
			final JComboBox cm = new JComboBox(new String[]{"=","like"});
			final JTextField tf = new JTextField();
			tf.setSize(100, 15);
			m_panKey.add(new JLabel(""));
			m_panKey.add(la);
			m_panKey.add(cm);
			m_panKey.add(tf);
			m_panKey.add(new JLabel(""));
			
			cm.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if(ItemEvent.SELECTED==e.getStateChange()) {
						// Writes text such as " keyword like abc" into the cell being edited;
						// editingRow and editingColumn are -1 when no cell is being edited.
						if(editingRow < 0)
							return;
						String la = " keyword " + cm.getSelectedItem() + " " + tf.getText();
						// Choosing "like" with "abc" in the field stores " keyword like abc" in
						// the model at the edited row and column.
						m_model.setValueAt(la, editingRow, editingColumn);
						updateUI();
					}
				}
			});
			
			// Pressing Enter in the field writes the same condition text, so either changing the
			// operator or confirming the text updates the cell.
			tf.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(editingRow < 0)
						return;
					String la = " keyword " + cm.getSelectedItem() + " " + tf.getText();
					m_model.setValueAt(la, editingRow, editingColumn);
				}
			});
			
			
		}
		m_paneSQLCtrl.removeAll();
		m_paneSQLCtrl.add(m_panKey,BorderLayout.CENTER);
	}
	JPanel m_panValue = null;
	void setSQLCtrlValue() {
		if(m_panValue == null)
			m_panValue = new JPanel();
		m_paneSQLCtrl.removeAll();
		m_paneSQLCtrl.add(m_panValue,BorderLayout.CENTER);
	}
	JPanel m_panComment = null;
	void setSQLCtrlComment() {
		if(m_panComment == null)
			m_panComment = new JPanel();
		m_paneSQLCtrl.removeAll();
		m_paneSQLCtrl.add(m_panComment,BorderLayout.CENTER);
	}
}
