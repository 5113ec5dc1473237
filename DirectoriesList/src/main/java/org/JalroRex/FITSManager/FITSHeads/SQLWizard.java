/*
 * A dialog for composing condition text by clicking buttons that insert column names and SQL
 * fragments at the caret. Insert copies the finished text into column 1 of the selected row of the
 * table passed to the constructor.
 */
package org.JalroRex.FITSManager.FITSHeads;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

import org.JalroRex.FITSManager.Global;

/**
 * SQL Wizard tp create SQL command to Search the <b><i>FITSHeads</i></b> table.
 */
public class SQLWizard extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * table originated.
	 */
	JTable m_table;
	/**
	 * text of the SQL condition being built.
	 */
	JTextArea m_sql = new JTextArea();
	/**
	 * SQL Wizard.
	 * @param table:table originated.
	 */
	public SQLWizard(JTable table) {
		m_table = table;
		buildGUI();
		setSize(600, 300);
		setLocation(Global.getMainFrame().getLocation());
	}
	private void buildGUI() {
		setTitle(Global.getGUILang().getStringValue("lang/favorites/searchDlg/sqlwizard", "SQL Wizard"));
		JPanel pane = (JPanel)getContentPane();
		pane.setLayout(new BorderLayout());
		m_sql.setLineWrap(true);
		pane.add(m_sql,BorderLayout.CENTER);
		
		JButton btn = new JButton(Global.getGUILang().getStringValue("lang/favorites/searchDlg/insert", "Insert"));
		pane.add(btn, BorderLayout.EAST);
		
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = m_table.getSelectedRow();
				if(-1 == row)
					return;
				// Any active edit is stopped first. Otherwise the open editor would later commit
				// its own value and overwrite the inserted text.
				TableCellEditor tc = m_table.getCellEditor();
				if(tc != null) {
					tc.stopCellEditing();
				}
				m_table.setValueAt(m_sql.getText(), row, 1);
			}
		});
		
		JPanel p2 = new JPanel();
		p2.setLayout(new GridLayout(0, 1));
		pane.add(p2, BorderLayout.WEST);
		// Each pair is a caption and the text to insert. The blank first entry inserts only
		// spaces.
		String[][] strOper = {{" ", " "}, {"HDUIndex", "hduindex"}, {"Keyword", "keyword"},{"Value", "value"},
				{"Comment", "comment"}};
		for(String[] s : strOper) {
			p2.add(new InsertButton(s[0], s[1]));
		}
		
		JPanel p3 = new JPanel();
		pane.add(p3, BorderLayout.SOUTH);
		// The word expression in these fragments is literal text for the user to replace after
		// insertion.
		String[][] strOper2 = {{"<", "<expression"}, {"=", "=expression"},{">",">expression"},{"LIKE", "LIKE '%expression%'"}, 
				{"AND", "AND expression"}, {"OR", "OR expression"}, {"NOT", "NOT expression"}, {"' '", "'expression'"},
				{"( )", "(expression)"}, {"ORDER BY", "ORDER BY expression"}};
		for(String[] s : strOper2) {
			p3.add(new InsertButton(s[0], s[1]));
		}
	}
	/**
	 * Button that inserts its value at the caret position of the SQL text.
	 */
	class InsertButton extends JButton {
		
		
		private static final long serialVersionUID = 1L;
		String m_value;//插入值
		public InsertButton(String text, String value) {
			super.setText(text);
			// Padding with spaces keeps fragments apart, so "AND expression" is inserted as " AND
			// expression ".
			m_value = String.format(" %s ", value);
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
						m_sql.insert(m_value, m_sql.getCaretPosition());
				}
			});
		}
	}
}
