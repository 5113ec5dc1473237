/*
 * A two-column table for search conditions, each row pairing a set operator with a condition text.
 * Rows can be added and removed, but the first row can't be removed and its operator cell can't be
 * edited.
 */
package org.JalroRex.FITSManager.FITSHeads;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;

class ConditionTable extends JTable {
	private static final long serialVersionUID = 1L;
	DefaultTableModel m_tableModel = new DefaultTableModel();
	public ConditionTable() {
		setModel(m_tableModel);
		GUILang lang = Global.getGUILang();
		m_tableModel.addColumn(lang.getStringValue("lang/favorites/searchDlg/setOper", "Set Opreate"));
		m_tableModel.addColumn(lang.getStringValue("lang/favorites/searchDlg/condition", "Condition"));
		
		TableColumn tc =  getColumnModel().getColumn(0);
		tc.setPreferredWidth(90);
		tc.setMaxWidth(110);
		m_tableModel.addRow(new Object[]{"", ""});
		
		// Only column 0 gets this editor, so its cells can hold only one of three fixed operators;
		// the condition column keeps the default text editor.
		JComboBox combo = new JComboBox(new String[]{"EXCEPT","INTERSECT","UNION"});
		tc.setCellEditor(new DefaultCellEditor(combo));
	}
	@Override
	public boolean isCellEditable(int row, int column) {
		// Row 0 keeps the empty operator it was added with, since its operator cell can never be
		// edited.
		if(row == 0 && column==0)
			return false;
		return super.isCellEditable(row, column);
	}
	public void addNewRow() {
		 m_tableModel.addRow(new Object[]{"INTERSECT", ""});
	}
	public void removeRow() {
		int[] selected = getSelectedRows();
		// getSelectedRows gives ascending indices, so the loop runs backwards: removing a later
		// row never shifts an earlier index still waiting. Row 0 is skipped, so at least one row
		// always remains.
		for(int i=selected.length-1; i>=0; i--) {
			if(selected[i] != 0)
				m_tableModel.removeRow(selected[i]);
		}
	}
}
