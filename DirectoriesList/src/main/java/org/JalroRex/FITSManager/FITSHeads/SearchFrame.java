/*
 * A search window with two modes, chosen by radio buttons, and each mode rebuilds the shared
 * client panel. Simple mode matches a lower-cased text against the names and header cards of the
 * files in the global file list view, optionally walking into sub-directories, and replaces the
 * list with the matches. Advanced mode joins the rows of a ConditionTable into one SQL statement,
 * using each later row's first column as the set operator between subqueries. It then runs the
 * statement through a DBOperator and loads the returned paths into the list view. Position is
 * restored from system settings, and closing saves geometry and disposes of the SQL wizard if one
 * was opened.
 */
package org.JalroRex.FITSManager.FITSHeads;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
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

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.TableCellEditor;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.HeaderCard;
import nom.tam.util.Cursor;
import nom.tam.util.SafeClose;

import org.JalroRex.FITSManager.DirectoriesList.DirectoriesList;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperator;
import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.SystemSetting;
import org.JalroRex.FITSManager.Util.DBOperator;

public class SearchFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Created the first time the wizard button is pressed, reused after that, and disposed in
	 * onClose.
	 */
	SQLWizard m_sqlWizard = null;
	/**
	 * Both modes draw into this panel, and each build method clears it first so the previous
	 * mode's components are removed.
	 */
	JPanel m_clientPanel = new JPanel();
	
	public SearchFrame() {
		// lang is an instance field whose initializer runs before the constructor body, so it is
		// already set here.
		JRadioButton jrbs = new JRadioButton(lang.getStringValue("lang/favorites/searchDlg/searchinfilelist","Search in current file list"));	// 普通查询选项
		JRadioButton jrbd = new JRadioButton(lang.getStringValue("lang/favorites/searchDlg/searchindatabase","Search in database"));	// 高级查询选项
		ButtonGroup bg = new ButtonGroup();	//按钮组
		
		bg.add(jrbs);	// 将单选按钮添加至按钮组
		bg.add(jrbd);
		
		JPanel np = new JPanel();	// 存放单选按钮面板
		np.add(jrbs);
		np.add(jrbd);
		
		// “普通查询”选项事件处理
		jrbs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buildGUISimple(m_clientPanel);
				setSize(500, 110);
			}
		});
		
		// “AdvancedSearch”选项事件处理
		jrbd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buildGUIAdvanced(m_clientPanel);
				setSize(500, 350);
			}
		});
		
		// setSelected fires no action event, so the simple panel is built directly below.
		jrbs.setSelected(true); // 默认简单查询
		
		JPanel jp = (JPanel) getContentPane();
		jp.setLayout(new BorderLayout());
		jp.add(np, BorderLayout.NORTH);
		jp.add(m_clientPanel, BorderLayout.CENTER);
		
		buildGUISimple(m_clientPanel);
		setSize(500, 110);
		
		SystemSetting ss = Global.getSystemSetting();
		
		// 设置对话框当前位置
		Point p = new Point(ss.getIntValue("config/favorites/searchDlg/x", 300),
				ss.getIntValue("config/favorites/searchDlg/y", 200));
		setLocation(p);
		
		// 关闭事件
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				onClose();
			}
		});
		
		// 最小化窗口图标
		try {
			String strLogoPath = ss.getStringValue("config/favorites/searchDlg/logo", "./icon/sdlogo.png");
			File f = new File(strLogoPath);
			if (f.exists())
				setIconImage(Toolkit.getDefaultToolkit().getImage(strLogoPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 标题
		setTitle(Global.getGUILang().getStringValue("lang/favorites/searchDlg", "Search FITS Files"));
	}
	
	// 窗口关闭事件
	private void onClose() {
		SystemSetting ss = Global.getSystemSetting();
		if (MAXIMIZED_BOTH != getExtendedState()) {
			ss.setSetting("config/favorites/searchDlg/width", String.valueOf(getWidth()));
			ss.setSetting("config/favorites/searchDlg/height", String.valueOf(getHeight()));
			Point loc = getLocation();
			ss.setSetting("config/favorites/searchDlg/x", String.valueOf(loc.x));
			ss.setSetting("config/favorites/searchDlg/y", String.valueOf(loc.y));
		}
		
		// The wizard is a separate window, so it is hidden and disposed together with this frame.
		if (m_sqlWizard != null) {
			m_sqlWizard.setVisible(false);
			m_sqlWizard.dispose();
		}
	}
	
	/**
	 * The simple-mode components are fields, so the typed history and the checkbox state persist
	 * when switching modes.
	 */
	JCheckBox m_simSearchSub = new JCheckBox();
	JButton m_simSearch = new JButton();
	final JComboBox m_simInput = new JComboBox();	
	
	// 构造简单查询面板
	private void buildGUISimple(JPanel parentPane) {
		parentPane.removeAll();
		GUILang lang = Global.getGUILang();
		parentPane.setLayout(new FlowLayout());			// 使用流布局
		
		m_simInput.setEditable(true);	// m_simInput 可编辑
		m_simInput.setSize(300, m_simInput.getHeight());
		parentPane.add(m_simInput);
		
		m_simSearchSub.setText(lang.getStringValue("lang/favorites/searchDlg/searchsubdir","Search sub-directories"));	
		m_simSearchSub.setSelected(false);
		parentPane.add(m_simSearchSub);
		
		m_simSearch.setText(lang.getStringValue("lang/favorites/searchDlg/search","search"));	
		parentPane.add(m_simSearch);
		
		// m_simSearch 事件
		m_simSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 得到输入的查询字符串，并将其移至历史记录末尾
				String str = (String) m_simInput.getSelectedItem();
				// Nothing typed or chosen yet: there is nothing to search for.
				if (str == null)
					return;
				
				// The entry is removed and then appended, so each string appears once with the
				// latest at the end. For example, history [a, b] becomes [b, a] after searching a.
				DefaultComboBoxModel dcbm = (DefaultComboBoxModel) m_simInput.getModel();
				dcbm.removeElement(str);
				dcbm.addElement(str);
				
				simpleSearch(str); // 调用查询函数	
			}
		});
	}

	// 高级查询面板所用组件
	final ConditionTable m_table = new ConditionTable();
	/**
	 * generateSQLStatement writes this text and search reads it, so user edits run as they stand.
	 */
	JTextArea m_sqlText = new JTextArea();
	/**
	 * Field initializers run in order, so lang is set before the two buttons below read their
	 * labels from it.
	 */
	GUILang lang = Global.getGUILang();
	
	JButton m_btnDelete = new JButton(lang.getStringValue("lang/favorites/searchDlg/del","Delete"));
	JButton m_btnSQLWizard = new JButton(lang.getStringValue("lang/favorites/searchDlg/sqlwizard","SQL Wizard"));
	
	// 构造高级查询面板
	private void buildGUIAdvanced(JPanel pane) {
		pane.removeAll();
		pane.setLayout(new BorderLayout()); //设置面板为边界布局
		
		JSplitPane jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true); // 上下分割面板，拖动时连续重绘
		pane.add(jsp, BorderLayout.CENTER);
		
		pane = new JPanel();
		pane.setLayout(new BorderLayout());
		jsp.add(pane, 0);
		
		// 条件表
		JScrollPane jsc = new JScrollPane();
		jsc.getViewport().add(m_table); // 将表添加至滚动面板上
				
		// Both buttons start disabled until a row is selected.
		m_btnDelete.setEnabled(false);
		m_btnSQLWizard.setEnabled(false);
		
		m_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting())
					return; // 若表格选择正在调整则返回
				
				// Row 0 can be opened in the wizard but not deleted, because generateSQLStatement
				// uses its condition as the base subquery with no operator in front.
				int row = m_table.getSelectedRow();
				
				if (-1 == row) { // 行未选择
					m_btnDelete.setEnabled(false);
					m_btnSQLWizard.setEnabled(false);
				} else if (row == 0) { // 第一行
					m_btnDelete.setEnabled(false);
					m_btnSQLWizard.setEnabled(true);
				} else { // 选择了一行（非第一行）
					m_btnDelete.setEnabled(true);
					m_btnSQLWizard.setEnabled(true);
				}
			}
		});
		
		pane.add(jsc, BorderLayout.CENTER);
		// 命令区
		JPanel paneRight = new JPanel();
		paneRight.setLayout(new GridLayout(0, 1));

		pane.add(paneRight, BorderLayout.EAST);
		paneRight.add(m_btnDelete);
		
		// “删除”按钮事件
		m_btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_table.removeRow(); // 删除表格中一行
			}
		});
		
		// “添加”按钮及事件
		JButton btn = new JButton(lang.getStringValue("lang/favorites/searchDlg/add","Add"));
		paneRight.add(btn);
		
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_table.addNewRow(); // 添加新行
			}
		});
		paneRight.add(m_btnSQLWizard);

		// “SQL向导”按钮事件
		m_btnSQLWizard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (m_sqlWizard == null)
					m_sqlWizard = new SQLWizard(m_table);
				
				m_sqlWizard.setVisible(true);
			}
		});
		
		pane = new JPanel();	// 存放结果文本及“执行SQL”等按钮
		pane.setLayout(new BorderLayout());
		pane.add(m_sqlText, BorderLayout.CENTER); // 结果文本
		m_sqlText.setLineWrap(true);
		
		jsp.add(pane, 1);
		// The divider defaults to 200. onClose in this class does not write divLoc.
		jsp.setDividerLocation(Global.getSystemSetting().getIntValue("config/favorites/searchDlg/divLoc", 200));
		
		JPanel p3 = new JPanel();
		pane.add(p3, BorderLayout.EAST);
		p3.setLayout(new GridLayout(0, 1));
		
		// “生成SQL”按钮事件
		btn = new JButton(lang.getStringValue("lang/favorites/searchDlg/generate","Generate SQL"));
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generateSQLStatement(); // 生成SQL语句
			}
		});
		
		p3.add(btn);	//将按钮添加至面板
		
		// “执行SQL”按钮事件
		btn = new JButton(lang.getStringValue("lang/favorites/searchDlg/execSQL","Execute SQL"));
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search(); // 执行查询
				DirectoriesList.getDirectoriestList().clearSelection();// 取消原有选中目录
			}
		});
		
		p3.add(btn);
	}
	
	private void generateSQLStatement() {
		// 结束当前单元格编辑，使其内容写入表格
		TableCellEditor ed = m_table.getCellEditor();

		if (ed != null){
			ed.stopCellEditing();
		}

		int count = m_table.getRowCount(); // 条件行数
		String strSet = null; // 交、并、差运算符
		String strCon = null; // 条件
			
		// Row 0 contributes only its column 1 condition; later rows put their column 0 operator
		// before their subquery. Example: rows [-, "keyword='NAXIS'"] and ["intersect",
		// "hduindex=0"] give "(select fileid from FITSHeads where keyword='NAXIS') intersect
		// (select fileid from FITSHeads where hduindex=0)".
		String strSQL = String.format("(select fileid from FITSHeads where %s) ", (String) m_table.getModel().getValueAt(0, 1));
			
		for (int i = 1; i < count; i++) {
			strSet = (String) m_table.getModel().getValueAt(i, 0);
			strCon = (String) m_table.getModel().getValueAt(i, 1);
			strSQL += strSet
					+ String.format(" (select fileid from FITSHeads where %s)", strCon);
		}

		m_sqlText.setText(String.format(
				"select fullpath from file where id in(%s)", strSQL));
	}

	/**
	 * Taken when the frame is built; simpleSearch reads from this list view and refills it.
	 */
	FListViewOperator m_flvo = Global.getFListViewOperator();
	
	public void simpleSearch(String str) {
		// The name and card text are lower-cased too, which makes the match case-insensitive.
		str = str.toLowerCase();
		// 得到当前所有文件
		List<File> lf = m_flvo.getFiles();
		
		// The entries are copied into a separate list before clearData runs, and the loop below
		// walks the copy.
		ArrayList<File> alf = new ArrayList<File>();
		
		for (File f : lf) {
			alf.add(f);
		}
		
		// 清除现有列表
		m_flvo.clearData();
		
		// Matches are added to the view one by one. A directory in the list is entered only when
		// the sub-directory box is ticked; otherwise it is dropped.
		for (File f : alf) {
			if (f.isFile()) {
				simpleSearchFile(f, str);
			} else if (f.isDirectory() && m_simSearchSub.isSelected()) {
				simpleSearchDir(f, str);
			}
		}
	}
	
	// 若文件名或任一头信息卡片包含查询字符串，将文件添加至列表
	private void simpleSearchFile(File f, String str) {
		// A name match adds the file without opening it; only files whose names don't match have
		// their headers scanned.
		if (-1 != f.getName().toLowerCase().indexOf(str)) {
			ArrayList<File> alf = new ArrayList<File>();
			alf.add(f);
			m_flvo.addFile(alf,false);
			return;
		}
		
		Fits fits = null;
		try {
			// Files that can't be opened or read as FITS are skipped without a message.
			fits = new Fits(f);	// 如果不能构造fits则返回
		} catch (FitsException e) {
			return;
		}
		BasicHDU[] hdus;
		try {
			hdus = fits.read();
		} catch (FitsException e) {
			return;
		} finally {
			// The headers are read, or can't be, so the file is closed now.
			SafeClose.close(fits);
		}
		
		// Every HDU's header is scanned card by card. The first card whose lower-cased text
		// contains the string adds the file once and stops the scan.
		for (BasicHDU hdu : hdus) {
			Cursor cursor = hdu.getHeader().iterator();
			
			while (cursor.hasNext()) {
				HeaderCard card = (HeaderCard) cursor.next();
				
				String cardstr = card.toString().toLowerCase();
				
				if (-1 != cardstr.indexOf(str)) {
					ArrayList<File> alf = new ArrayList<File>();
					alf.add(f);
					m_flvo.addFile(alf,false);
					return;
				}
			}
		}
	}
	
	// 在文件夹中查询文件，按设置递归子文件夹
	public void simpleSearchDir(File dir, String str) {
		FileSystemView fsv = FileSystemView.getFileSystemView();
		// Passing true to getFiles leaves hidden files out. Sub-directories are entered again only
		// while the box is ticked, and the box is checked for each entry.
		File[] fs = fsv.getFiles(dir, true);
		for (File f : fs) {
			if (f.isFile()) {
				simpleSearchFile(f, str);
			} else if (f.isDirectory() && m_simSearchSub.isSelected()) {
				simpleSearchDir(f, str);
			}
		}
		return;
	}
	
	/**
	 * 查询FITS文件<br>
	 * 根据文本框中的SQL语句执行查询，若文本框中SQL为空，先根据条件表生成SQL语句，再进行查询
	 * 并将结果显示在文件列表中
	 */
	public void search() {
		String strSQL = m_sqlText.getText();

		// When the text is empty, the statement is first generated from the table, so Execute
		// works without pressing Generate.
		if (strSQL.length() < 1) {
			generateSQLStatement();
			strSQL = m_sqlText.getText();
		}

		DBOperator dbo = new DBOperator();
		ResultSet rs = null;
		try {
			// Query2 reports failure as an SQLException, whose message is shown in a dialog; a
			// null result ends the search silently.
			rs = dbo.Query2(strSQL); // 执行查询
		} catch (SQLException e1) {
			JOptionPane.showMessageDialog(this, e1.getMessage());
			return;
		}
		
		if (rs == null) {
			return;
		}
		try {
			File f = null;
			List<File> fl = new ArrayList<File>();
			while (rs.next()) {
				String path = rs.getString(1);
				f = new File(path);
				fl.add(f);
			}
			Global.getFListViewOperator().loadData(fl);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// CloseQuery runs after the rows are read, whether or not reading failed.
			dbo.CloseQuery();
		}
	}
}
