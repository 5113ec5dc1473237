/*
 * Builds a FITS-header search as SQL and runs it against the database. Each row of the condition
 * table becomes a subquery on FITSHeads, and the rows are joined with intersect so only files
 * matching every row remain. The statement goes into the shared SQL text area. The search button
 * reads that text back, runs it through the DBOperatorFITSHeads object made in the constructor,
 * and loads the returned paths into the global file list view. Window size, position and divider
 * location are read from system settings when the GUI is built and written back on closing.
 */
package org.JalroRex.FITSManager.FITSHeads;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import org.JalroRex.FITSManager.DirectoriesList.DirectoriesList;
import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.SystemSetting;
import org.JalroRex.FITSManager.Util.DBOperator;

/**
 * 查找对话框
 */
public class SearchDialog extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Created in the constructor before buildGUI runs; search() queries through it.
	 */
	private DBOperatorFITSHeads m_dbo = null;

	/**
	 * The generate button writes this text, and both the search and execute buttons read it, so a
	 * hand edit here changes what runs.
	 */
	JTextArea m_sqlArea = new JTextArea();

	/**
	 * 构造函数
	 */
	public SearchDialog() {
		this.m_dbo = new DBOperatorFITSHeads(); // 初始化数据库操作对象
		buildGUI((JPanel) getContentPane());
		// The listener only saves settings; what happens to the frame itself is left to its
		// default close operation.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				onClose();
			}
		});
	}

	private void onClose() {
		SystemSetting ss = Global.getSystemSetting();

		// Settings are saved only when the window is not maximized, so a maximized size never
		// replaces the normal geometry; closing while maximized keeps the last saved width,
		// height, position and divider location.
		if (MAXIMIZED_BOTH != getExtendedState()) {
			ss.setSetting("config/favorites/searchDlg/width",
					String.valueOf(getWidth()));
			ss.setSetting("config/favorites/searchDlg/height",
					String.valueOf(getHeight()));

			Point loc = getLocation();

			ss.setSetting("config/favorites/searchDlg/x", String.valueOf(loc.x));
			ss.setSetting("config/favorites/searchDlg/y", String.valueOf(loc.y));
			ss.setSetting("config/favorites/searchDlg/divLoc",
					String.valueOf(m_jsp.getDividerLocation()));
		}
	}

	/**
	 * Field initializers run before the constructor body, so m_jsp and m_sqlTable already exist
	 * when buildGUI uses them, even though they are declared after onClose.
	 */
	private JSplitPane m_jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
	private SQLTable m_sqlTable = new SQLTable();

	// 创建界面
	private void buildGUI(JPanel parentPane) {
		GUILang lang = Global.getGUILang();
		SystemSetting ss = Global.getSystemSetting();

		try {
			// If the icon file is missing the default icon stays, and any exception is printed
			// without stopping the GUI build.
			String strLogoPath = ss.getStringValue(
					"config/favorites/searchDlg/logo", "./icon/sdlogo.png");
			File f = new File(strLogoPath);

			if (f.exists())
				setIconImage(Toolkit.getDefaultToolkit().getImage(strLogoPath));
		} catch (Exception e) {
			e.printStackTrace();
		}

		setTitle(lang.getStringValue("lang/favorites/searchDlg",
				"Search FITS Files"));

		m_jsp.setDividerSize(3);
		// These read the same keys onClose writes, with defaults of divider 100, location
		// (100,100) and size 300x400 when nothing is saved.
		m_jsp.setDividerLocation(ss.getIntValue(
				"config/favorites/searchDlg/divLoc", 100));

		setLocation(
				ss.getIntValue("config/favorites/searchDlg/x", 100),
				ss.getIntValue("config/favorites/searchDlg/y", 100));
		setSize(ss.getIntValue("config/favorites/searchDlg/width", 300),
				ss.getIntValue("config/favorites/searchDlg/height", 400));

		parentPane.setLayout(new BorderLayout());
		parentPane.add(m_jsp, BorderLayout.CENTER); // 中央添加分隔式面板

		JPanel pane = new JPanel(); // 设置上方面板
		// The first add fills the top slot of the vertical split; the lower panel is added later
		// at index 1.
		m_jsp.add(pane);

		pane.setLayout(new BorderLayout());
		JScrollPane sc = new JScrollPane();

		pane.add(sc, BorderLayout.CENTER);
		sc.getViewport().add(m_sqlTable);
		pane.add(m_sqlTable.getSQLCtrl(), BorderLayout.SOUTH); // 附加SQL控制

		JPanel p2 = new JPanel();
		pane.add(p2, BorderLayout.NORTH);
		p2.setLayout(new FlowLayout());

		JButton btnAdd = new JButton(lang.getStringValue(
				"lang/favorites/searchDlg/add", "Add Condition"));
		p2.add(btnAdd);
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DefaultTableModel model = (DefaultTableModel) m_sqlTable
						.getModel();
				// A new row holds an empty string for each of hduindex, keyword, value and
				// comment, so generateConditionRow can trim every cell.
				model.addRow(new Object[] { "", "", "", "" });
			}
		});

		JButton btnDel = new JButton(lang.getStringValue(
				"lang/favorites/searchDlg/del", "Delete Condition"));
		p2.add(btnDel);

		btnDel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (m_sqlTable.getSelectedRowCount() == 0)
					return;

				// Rows are removed from the last selected index backwards because each removal
				// shifts later rows up. For example, with rows {1,3} selected, removing 3 and then
				// 1 deletes both chosen rows, whereas removing 1 first would move the old row 3 to
				// index 2.
				int[] rows = m_sqlTable.getSelectedRows();

				int len = rows.length - 1;
				DefaultTableModel model = (DefaultTableModel) m_sqlTable
						.getModel();

				for (int i = len; i >= 0; i--)
					model.removeRow(rows[i]);
			}
		});

		JButton btnGen = new JButton(lang.getStringValue(
				"lang/favorites/searchDlg/generate", "Generate SQL Statement"));
		p2.add(btnGen);
		btnGen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Stopping an active edit commits the typed text to the model before the rows are
				// read.
				TableCellEditor ed = m_sqlTable.getCellEditor();

				if (ed != null) {
					ed.stopCellEditing();
				}

				String strSQLTemplate = "\t(select fileid from FITSHeads where %s)";

				String strSQL = "";

				int count = m_sqlTable.getRowCount();

				// With no rows, or with every row empty, the inner part becomes "1", so the
				// statement still has a value inside the in( ) list.
				if (count < 1) {
					strSQL = "1";
				} else {
					String str = generateConditionRow(0); // 生成第一个

					if (str.length() == 0) { // 表格无有效数据
						strSQL = "1";
					} else {
						strSQL = String.format(strSQLTemplate, str);
					}
				}

				// Each later non-empty row adds another subquery joined by intersect, so a file
				// must satisfy every row to be returned. Empty rows are skipped, and the first
				// non-empty row after them takes the place of the "1".
				if (count > 1) {
					for (int i = 1; i < count; i++) {
						String str = generateConditionRow(i);
						if (str.length() == 0)
							continue;

						// Example: if row 0 is empty, row 1 has keyword NAXIS and row 2 has
						// hduindex 0, then row 1 replaces "1" with its subquery, and row 2 appends
						// "\n intersect \n" followed by its own subquery.
						strSQL = (strSQL.equals("1") ? "" : strSQL + "\n intersect \n")
								+ String.format(strSQLTemplate, str);
					}
				}

				// Every generated statement has this outer form, for example "select fullpath from
				// file where id in (\n1\n)" when no row has content.
				m_sqlArea.setText("select fullpath from file where id in (\n"
						+ strSQL + "\n)");
			}

			// 生成表格每一行对应的SQL条件语句
			private String generateConditionRow(int row) {
				String strCon = "";
				// Columns are read in fixed order: hduindex, keyword, value, comment. hduindex is
				// inserted without quotes and the others are quoted, with any apostrophe doubled.
				// For example, the row {"1",
				// "NAXIS", "", ""} becomes " hduindex=1  and  keyword='NAXIS' ". Empty cells are
				// skipped.
				for (int i = 0; i < 4; i++) {
					// Every cell is read as a String.
					String str = (String) m_sqlTable.getValueAt(row, i);
					str = str.trim();

					if (str.length() > 0) {
						switch (i) {
						case 0:
							str = " hduindex=" + str + " ";
							break;
						case 1:
							str = " keyword='" + str.replace("'", "''") + "' ";
							break;
						case 2:
							str = " value='" + str.replace("'", "''") + "' ";
							break;
						case 3:
							str = " comment='" + str.replace("'", "''") + "' ";
							break;
						}

						// Conditions within one row are joined with and, so every filled cell must
						// match the same FITSHeads record.
						if (strCon.length() > 0) {
							strCon += " and " + str;
						} else if (strCon.length() == 0) {
							strCon = str;
						}
					}
				}

				return strCon;
			}
		});

		JScrollPane sc1 = new JScrollPane(); // 设置下方面板
		// Index 1 places the scroll pane in the bottom slot of the vertical split.
		m_jsp.add(sc1, 1);

		JPanel pane1 = new JPanel();
		sc1.getViewport().add(pane1);

		pane1.setLayout(new BorderLayout());
		pane1.add(
				new JLabel(lang.getStringValue(
						"lang/favorites/searchDlg/SQLStatement",
						"SQL Statement:")), BorderLayout.NORTH);
		pane1.add(m_sqlArea, BorderLayout.CENTER);

		m_sqlArea.setLineWrap(true); // 自动换行
		m_sqlArea.setAutoscrolls(true); // 自动滚行

		// 底部面板、按钮控制
		JPanel pane2 = new JPanel(new FlowLayout());
		JButton btn = new JButton(lang.getStringValue(
				"lang/favorites/searchDlg/search", "Search"));

		// The content pane is the same BorderLayout panel passed in as parentPane, so this button
		// bar sits below the split pane.
		getContentPane().add(pane2, BorderLayout.SOUTH);
		pane2.add(btn);

		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
				DirectoriesList.getDirectoriestList().clearSelection();
			}
		});

		btn = new JButton(lang.getStringValue(
				"lang/favorites/searchDlg/execSQL", "Execute SQL Statement"));
		pane2.add(btn);
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String strSQL = m_sqlArea.getText();
				// Empty text shows a warning instead of running. Any other text, including hand
				// edits, is passed unchanged to DBOperator.Execute.
				if (strSQL.length() < 1) {
					GUILang lang = Global.getGUILang();

					JOptionPane
							.showMessageDialog(
									null,
									lang.getStringValue(
											"lang/favorites/searchDlg/sqlNull",
											"SQL Statement not Generated."),
									lang.getStringValue(
											"lang/common/info/warning",
											"Warning"),
									JOptionPane.WARNING_MESSAGE);
					return;
				}

				DBOperator.Execute(strSQL); // 执行
			}
		});
	}

	/**
	 * 查询FITS文件<br>
	 * 根据文本框中的SQL语句执行查询，若文本框中SQL为空，警告用户，提醒其生成SQL语句后，再进行查询
	 * 并将结果显示在文件列表中
	 */
	public void search() {
		String strSQL = m_sqlArea.getText();

		if (strSQL.length() < 1) {
			GUILang lang = Global.getGUILang();

			JOptionPane.showMessageDialog(null, lang.getStringValue(
					"lang/favorites/searchDlg/sqlNull",
					"SQL Statement not Generated."), lang.getStringValue(
					"lang/common/info/warning", "Warning"),
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		// A null result set ends the search and leaves the file list as it was.
		ResultSet rs = m_dbo.getDBOpeator().Query(strSQL); // 执行查询
		if (rs == null) {
			return;
		}

		try {
			File f = null;
			List<File> fl = new ArrayList<File>();
			// Column 1 of each row is taken as a path, in result order. The list view is replaced
			// only after every row is read, so an SQLException partway through leaves the view as
			// it was and only prints the trace.
			while (rs.next()) {
				String path = rs.getString(1);
				f = new File(path);
				fl.add(f);
			}

			Global.getFListViewOperator().loadData(fl);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
