/*
 * Shows file categories as a Swing tree with two branches: user-defined classes from the class
 * table, and star levels 1 to 5 from the comment table. The single instance built by getClassTree
 * registers its tab, comment panel, configuration page and the list view's Category and Star
 * menus, and dispose removes the tabs and menus again. Selecting a node runs fireValueChanged,
 * which queries that node's files, deletes rows for files gone from disk and loads the rest into
 * the shared file list. m_map indexes class nodes by id for building the tree and finding a
 * class's descendants.
 */
package org.JalroRex.FITSManager.Category;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.JalroRex.FITSManager.FListViewOperator.FListViewOperateEvent;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperateListener;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperator;
import org.JalroRex.FITSManager.FListViewOperator.FListViewRefreshListener;
import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.MainFrame.ConfigurationListener;
import org.JalroRex.FITSManager.MainFrame.FITSManagerLeftTopTabbedPaneListener;
import org.JalroRex.FITSManager.MainFrame.MainFrame;
import org.JalroRex.FITSManager.SystemSetting;
import org.JalroRex.FITSManager.Util.DBOperator;

// 分类。

public class CategoryTree extends JTree {

	private static final long serialVersionUID = 1L;

	/**
	 * Hidden root, since root display is off, whose children are m_self first and m_star second;
	 * updateClassMenu relies on that order.
	 */
	private DefaultMutableTreeNode m_root;
	
	/**
	 * Root of the star branch; its own classID is 0, and its children carry levels 1 to 5 as
	 * classID.
	 */
	private CategoryTreeMutableTreeNode m_star;
	/**
	 * Root of the self-defined branch with classID 0, so class rows whose parentid is 0 hang
	 * directly under it.
	 */
	private CategoryTreeMutableTreeNode m_self;
	
	private DefaultTreeModel m_model;
	private CategoryTreeMouseListener m_mouseListener;

	// 所有 self-defined tree 节点，用于快速定位节点。
	private Map<Integer, CategoryTreeMutableTreeNode> m_map = new HashMap<Integer, CategoryTreeMutableTreeNode>();

	/**
	 * Icon shared by every class node; it stays null if the class query fails, which leaves later
	 * added nodes without an icon.
	 */
	private Icon m_defaultIcon = null;
	
	private JMenu m_classMenu = new JMenu();
	/**
	 * Enables the Category and Star menus only while the list view has a selected file.
	 */
	private FListViewOperateListener m_showMenuListener = null;
	
	private JMenu m_starsMenu = new JMenu();
	
	/**
	 * Singleton slot, set by the constructor and cleared by dispose so that the next getClassTree
	 * builds a fresh tree.
	 */
	private static CategoryTree instance = null;
	
	private InformationPanel m_infoPanel;
	/**
	 * Scroll pane placed in the left top tabs; dispose removes the tab through it, and the file
	 * operations compare against it to see whether the category tab is showing.
	 */
	private JScrollPane m_scrPaneLT = null;

	/**
	 * Makes sure the tables exist before the tree is built, because building reads the class
	 * table.
	 */
	static public void initialize() {
		testDatabase();
		getClassTree();
	}
	
	static private void testDatabase() {
		String strSQL = "select count(id) from class";
		DBOperator dbo = new DBOperator();
		// A null result set is taken to mean the class table is missing, so DBOperatorClass
		// creates the tables.
		ResultSet rs = dbo.Query(strSQL);
		if(rs == null) {
			// create database
			DBOperatorClass.createTables();
		}
		dbo.CloseQuery();
		return;
	}
	
	static public void dispose() {
		// Does nothing when no instance exists; otherwise it removes the tabs and popup menus
		// added during construction.
		if (instance == null)
			return;
		
		MainFrame main = Global.getMainFrame();
		main.removeLeftTopTabbedPane(instance.m_scrPaneLT);
		main.removeLeftDownTabbedPane(instance.m_infoPanel);
		
		FListViewOperator flvo =  Global.getFListViewOperator();
		flvo.getPopupMenu().remove(instance.m_classMenu);
		flvo.getPopupMenu().remove(instance.m_starsMenu);
		
		instance = null;
	}
	
	/**
	 * 返回 CategoryTree 的静态实例。
	 * @return
	 */
	static public CategoryTree getClassTree() {
		// The constructor stores itself in instance, so the new object need not be kept here.
		if (instance == null) {
			new CategoryTree();
		}
		
		return instance;
	}
	
	/**
	 * 构造函数
	 */
	private CategoryTree() {
		// Set first so that instance already points at this tree while the rest of the setup runs.
		instance = this;
		
		// 树模型初始化
		buildTree();
		
		// 鼠标事件监听
		m_mouseListener = new CategoryTreeMouseListener(this);
		this.addMouseListener(m_mouseListener);

		// 选择事件监听。
		addTreeSelectionListener(
			new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent tse) {
					// do nothing.
					return;
				}
			}
		);
		
		// 加入分类面板
		m_scrPaneLT = new JScrollPane();
		m_scrPaneLT.getViewport().add(this);
		MainFrame main = Global.getMainFrame();
		main.add2LeftTopTabbedPane(m_scrPaneLT,
				Global.getGUILang().getStringValue("lang/category/tabbedPane", "Category"),
				new FITSManagerLeftTopTabbedPaneListener() {
					// Lets the list view's refresh action re-run the category query while this tab
					// is the active one.
					final FListViewRefreshListener l = new FListViewRefreshListener() {
						public void refresh() {
							refreshFileList();
						}
					};

					// When the tab comes into view, the list is reloaded from the current
					// selection and the refresh hook is pointed at this tree.
					public void tabbedPageShown() {
						refreshFileList();
						Global.getFListViewOperator().setRefreshListener(l);
					}
				});

		// 增加分类属性面板
		m_infoPanel = new InformationPanel();
		main.add2LeftDownTabbedPane(m_infoPanel, 
				Global.getGUILang().getStringValue("lang/category/comment", "Comment"), null);

		Global.getFListViewOperator().getFListView().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				FListViewOperator op = Global.getFListViewOperator();
				
				// Waits until the list selection settles and a file is chosen before showing its
				// comment info.
				if (!e.getValueIsAdjusting() && op.isFilesSelected()) {
					m_infoPanel.setInfo(op.getSelectedFile());
				}
			}
			
		});
		
		// 点选取消pane的选中项
		this.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent event) {
				
			}

			public void mouseEntered(MouseEvent event) {
				
			}

			public void mouseExited(MouseEvent event) {
				
			}

			public void mousePressed(MouseEvent event) {
				Point p = event.getPoint();
				TreePath tp = CategoryTree.this.getPathForLocation(p.x, p.y);
				// A press on empty space clears the selection.
				if(tp == null) {
					CategoryTree.this.clearSelection();
					return;
				}
					
				TreePath[] tps = CategoryTree.this.getSelectionPaths();
				// getSelectionPaths returns null when nothing is selected; an empty array lets the
				// loop run unchanged.
				if(tps == null)
					tps = new TreePath[0];
				
				for(TreePath selected : tps) {
					// Clicking an already selected path keeps a multi-selection intact.
					if(tp.equals(selected))
						return;
				}

				// A press on an unselected row makes it the only selected path, whichever mouse
				// button was pressed.
				CategoryTree.this.clearSelection();
				CategoryTree.this.setSelectionPath(tp);
			}

			public void mouseReleased(MouseEvent event) {
				
			}
			
		});
		
		// 配置界面增加分类面板
		Global.getConfigurationDialog().addConfiguration(
				new ConfigurationListener() {
					// Node under which the category page appears in the configuration dialog; the
					// initializer replaces its label with the localized text.
					DefaultMutableTreeNode treenode = new DefaultMutableTreeNode("class");
					{
						String str = Global.getGUILang().getStringValue("lang/category", "Category");
						treenode.setUserObject(str);												
					}
					
					public MutableTreeNode getConfigurationNode() {
						return treenode;
					}

					// Builds a read-only text pane with the plug-in description each time the page
					// is requested.
					public JComponent getConfigurationView(TreeSelectionEvent e) {
						JPanel pane = new JPanel();
						String str = Global.getGUILang().getStringValue(
								"lang/category/description", "This is about Category Plug-in.");
					
						JTextPane jtp = new JTextPane();
						jtp.setEditable(false);
						jtp.setText(str);
						pane.setLayout(new BorderLayout());
						pane.add(jtp, BorderLayout.NORTH);
					
						return pane;
					}
				});
	}

	/**
	 * Clearing and then restoring the selection fires fireValueChanged again, which reloads the
	 * file list for that node; with nothing selected, only the window title is reset.
	 */
	public void refreshFileList() {
		TreePath tp = getSelectionPath();
		clearSelection();
		if(tp == null)
			Global.getMainFrame().setTitle(Global.getGUILang().getStringValue("lang/category", "Class"));
		else
			setSelectionPath(tp);
	}

	/**
	 * buildTree() 只在构造时执行一次。
	 */
	private void buildTree() {
		m_root = new DefaultMutableTreeNode("class root");
		m_model = new DefaultTreeModel(m_root);
		this.setModel(m_model);
		this.setRootVisible(false);

		// 设置树节点渲染器。
		this.setCellRenderer(new CategoryTreeRenderer());
		
		// The self-defined branch is added first so that it is child 0 of the root, which
		// updateClassMenu reads.
		buildSelfDefinedTree();
		buildStars();
		
		// Expands the hidden root so both branches are visible from the start.
		this.expandPath(new TreePath(m_root));
		
		insertToListViewPopupMenu();
	}
	
	/**
	 * One radio item per star level 0 to 5, indexed by level, so updateStarMenu can select the
	 * entry for a file's level directly.
	 */
	private JRadioButtonMenuItem[] m_starItems = new JRadioButtonMenuItem[6];
	/**
	 * Keeps at most one star level checked.
	 */
	ButtonGroup m_starGroup = new ButtonGroup();
	
	private void insertToListViewPopupMenu() {
		// 添加“标记分类”菜单
		GUILang gui = Global.getGUILang();
		m_classMenu.setText(gui.getStringValue("lang/category/popupmenu/category", "Category"));
		// region add class menu handle.
		FListViewOperator flvo =  Global.getFListViewOperator();
		flvo.insertIntoPopupMenu(m_classMenu);
		
		m_classMenu.addMenuListener(new MenuListener() {

			public void menuCanceled(MenuEvent e) {
				
			}

			public void menuDeselected(MenuEvent e) {
			}

			// The class menu is rebuilt from the tree each time it opens, so it reflects classes
			// added or removed since the last time.
			public void menuSelected(MenuEvent e) {
				updateClassMenu();
			}
			
		});
		// endregion
		
		// 添加“标记星星”菜单
		m_starsMenu.setText(gui.getStringValue("lang/category/popupmenu/star", "Star"));
		// region add star menu handle.
		m_starsMenu.addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuSelected(MenuEvent e) {
				updateStarMenu();
			}
		});
		flvo.insertIntoPopupMenu(m_starsMenu);
		
		// Level 0 is included here even though the tree shows only levels 1 to 5; each item's
		// listener carries its own level.
		for(int i = 0; i <= 5; i++) {
			JRadioButtonMenuItem e;
			m_starItems[i] = e = new JRadioButtonMenuItem(gui.getStringValue("lang/category/star/s" + String.valueOf(i), "Star Level " + String.valueOf(i)));
			e.addActionListener(new setStarActionListener(this, i));
			m_starsMenu.add(e);
			m_starGroup.add(e);
		}
		// endregion
		
		m_showMenuListener = new FListViewOperateListener() {
			public void beforeShowPopupMenuListener(FListViewOperateEvent e) {
				boolean b;
				if(Global.getFListViewOperator().getSelectedFile() == null)
					b = false;
				else
					b = true;
				m_starsMenu.setEnabled(b);
				m_classMenu.setEnabled(b);
			}
			
			public void doubleClick(FListViewOperateEvent e) {
			}
		};
		
		flvo.addFListViewOperatListener(m_showMenuListener);
	}
	
	/**
	 * buildStars() 方法在构造时执行一次。
	 */
	private void buildStars() {
		// 构造“星星”节点。
		GUILang gui = Global.getGUILang();
		SystemSetting ss = Global.getSystemSetting();

		// 先构造星星总根.
		JLabel la = new JLabel();
		la.setText(gui.getStringValue("lang/category/star", "Star"));
		la.setIcon(new ImageIcon(ss.getStringValue("config/category/star/icon0", "./icon/star0.gif")));

		// Type 2 marks star nodes; classID 0 marks this node as the star root, which
		// fireValueChanged skips.
		m_star = new CategoryTreeMutableTreeNode(la, 2, 0);
		m_root.add(m_star);

		// 构造 5 颗星星.
		for (int i = 1; i <= 5; i++) {
			// Each level i takes its label and icon path from settings, falling back to defaults
			// such as s3 and ./icon/star3.gif for i = 3.
			buildSubStars(i, gui.getStringValue("lang/category/star/s" + i, "s" + i),
					ss.getStringValue("config/category/star/icon" + i, "./icon/star" + i + ".gif"));
		}
	}

	// 构造逐个星级别下的节点。
	private void buildSubStars(int i, String str, String iconPath) {
		JLabel la = new JLabel(str);
		la.setIcon(new ImageIcon(iconPath));
		// The level number doubles as classID, so selecting the node queries comment rows with
		// that level.
		CategoryTreeMutableTreeNode e = new CategoryTreeMutableTreeNode(la, 2, i);
		m_star.add(e);
	}

	/**
	 * 
	 * 构造数据库中的所有 self-defined 节点。
	 */
	private void buildSelfDefinedTree() {
		SystemSetting ss = Global.getSystemSetting();
		
		// 构造“自定义”节点.
		JLabel la;
		la = new JLabel();
		la.setText(Global.getGUILang().getStringValue("lang/category/self", "self"));
		la.setIcon(new ImageIcon(ss.getStringValue("config/category/search/self0", "./icon/self0.gif")));
		// Type 1 marks self-defined nodes; classID 0 matches the parentid of top-level class rows.
		m_self = new CategoryTreeMutableTreeNode(la, 1, 0);
		m_root.add(m_self);

		// build self-defined tree node
		DBOperator dbo = new DBOperator();
		// Cleared so the map holds only nodes from this build.
		m_map.clear();
		CategoryTreeMutableTreeNode node;
		CategoryTreeMutableTreeNode pn;
		String strSQL = "select * from class";
		ResultSet rs = dbo.Query(strSQL);
		// If the query fails, the branch keeps just the self node.
		if (rs == null) {
			dbo.CloseQuery();
			return;
		}

		// Entry 0 lets top-level rows find m_self as their parent.
		m_map.put(0, m_self);
		try {
			m_defaultIcon = new ImageIcon(ss.getStringValue("config/category/search/self1", "./icon/self1.gif"));
			while (rs.next()) {
				// region 合成一个 self-defined 组成部分 —— 包含数据库实体形式以及可显示在界面上的形式。				
				la = new JLabel();
				la.setText(rs.getString("name"));
				la.setIcon(m_defaultIcon);
				node = new CategoryTreeMutableTreeNode(la, 1, rs.getInt("id"));

				// The parent lookup needs the parent row to have been read earlier; for example, a
				// row with id 7 and parentid 4 attaches under node 4 only if id 4 is already in
				// m_map.
				pn = m_map.get(rs.getInt("parentid"));
				// parentID is copied from the parent node so that getChildren can later walk the
				// descendants through it.
				node.parentID = pn.classID;
				pn.add(node);

				m_map.put(node.classID, node);
				// endregion
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		dbo.CloseQuery();
	}

	/**
	 * 类树节点的选择事件。
	 * 
	 * @param e
	 */
	public void fireValueChanged(TreeSelectionEvent e) {
		// Overrides JTree.fireValueChanged, so it runs on every selection change, including the
		// clear-and-restore in refreshFileList.
		CategoryTree tree;
		tree = (CategoryTree) e.getSource();
		CategoryTreeMutableTreeNode node = (CategoryTreeMutableTreeNode) tree.getLastSelectedPathComponent();

		// Clearing the selection leaves no node, so nothing is loaded.
		if (node == null)
			return;

		// The window title follows the selected node's label.
		Global.getMainFrame().setTitle(node.label.getText());
		if (1 == node.type) {
			// Self defined tree node. 编辑。
			m_mouseListener.getPopupMenu().setItemEnable(true);
			// region 编辑数据库实体在中间面板中呈现。
			String strSQL = "select a.fileid as fileid, fullpath from fileinclass as a, file as b where a.fileid=b.id and a.classid="
					+ node.classID;
			// Class nodes list the files linked through fileinclass; for example, classID 4
			// selects the fileinclass rows with classid=4, joined to file for fullpath.
			DBOperator dbo = new DBOperator();
			ResultSet rs = dbo.Query(strSQL);
			if (rs == null) {
				dbo.CloseQuery();
				return;
			}

			try {
				List<File> fl = new ArrayList<File>();
				while (rs.next()) {
					String path = rs.getString("fullpath");
					File f = new File(path);
					// Files missing on disk are left out and their file row is deleted, so the
					// next query no longer returns them.
					if(f.exists()) {
						fl.add(f);
					}
					else {
						DBOperator.Execute("delete from file where id=" + rs.getString("fileid"));
					}
				}

				// Replaces the list view contents with the files that still exist.
				Global.getFListViewOperator().loadData(fl);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			dbo.CloseQuery();
			// endregion
		}

		if (2 == node.type) {
			// Star tree node. 编辑。
			m_mouseListener.getPopupMenu().setItemEnable(false);
			// The star root has classID 0 and lists nothing.
			if (node.classID == 0)
				return;

			// region 编辑数据库实体在中间面板中呈现。
			final String strSQL = "select a.fileid as fileid, fullpath from comment as a, file as b where a.fileid=b.id and a.level=" + node.classID;
			DBOperator dbo = new DBOperator();
			ResultSet rs = dbo.Query(strSQL);
			if (rs == null) {
				dbo.CloseQuery();
				return;
			}

			try {
				List<File> fl = new ArrayList<File>();
				while (rs.next()) {
					String path = rs.getString("fullpath");
					File f = new File(path);
					if(f.exists()) {
						fl.add(f);
					}
					else {
						DBOperator.Execute("delete from file where id=" + rs.getString("fileid"));
					}
				}

				Global.getFListViewOperator().loadData(fl);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			dbo.CloseQuery();
			// endregion
		}
		
		if(3 == node.type) {
			// Type 3 nodes only disable the popup items; no files are loaded.
			m_mouseListener.getPopupMenu().setItemEnable(false);
		}
	}

	/**
	 * 新增 self-defined 分类 方法。
	 */
	public void addClass() {
		GUILang gui = Global.getGUILang();
		String name = JOptionPane.showInputDialog(this, gui.getStringValue("lang/common/info/inputClassName", "Please Input Class Name."), gui.getStringValue("lang/common/info/input", "Input"),
				JOptionPane.INFORMATION_MESSAGE);
		// Cancel returns null and leaves everything unchanged; an empty name is still accepted.
		if (name == null)
			return;

		CategoryTreeMutableTreeNode node;
		// New classes always go under m_self, whatever node is selected.
		node = m_self;
		// 数据库更改
		String strSQL = String.format("insert into class(parentid,name) values(%d,'%s')",
				node.classID, name.replace("'", "''"));
		// Single quotes are doubled for SQL, so it's becomes 'it''s'; Insert returns the new id,
		// which keys the node in m_map.
		int id = DBOperator.Insert(strSQL, "class", "id");

		// UI 更改
		JLabel la = new JLabel();
		la.setText(name);
		la.setIcon(m_defaultIcon);
		CategoryTreeMutableTreeNode e = new CategoryTreeMutableTreeNode(la, 1, id);
		node.add(e);
		e.parentID = node.classID;
		m_map.put(id, e);
		this.updateUI();
	}

	/**
	 * 删除 self-defined 分类 方法。
	 */
	public void removeClass() {
		GUILang gui = Global.getGUILang();
		// Anything other than OK stops before the database is touched.
		if (JOptionPane.showConfirmDialog(this, gui.getStringValue("lang/common/info/confirmDelete", "Do you really wanna delete these?"),
		gui.getStringValue("lang/common/info/warning", "Warnning"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION)
			return;

		TreePath path;
		path = getSelectionPath();
		CategoryTreeMutableTreeNode node;
		node = (CategoryTreeMutableTreeNode) path.getLastPathComponent();
		// The self node holds every class and stays.
		if (node == m_self)
			return;

		// 数据库更改
		List<String> ls = new ArrayList<String>();
		m_map.remove(node.classID);
		// Descendant ids are collected from the parentID links in m_map; for example, removing id
		// 4 with child 7 and grandchild 9 builds delete from class where id=4 or id=7 or id=9.
		getChildren(ls, node.classID);
		String strSQL = "delete from class where id=" + node.classID;
		for (String s : ls) {
			strSQL += " or id=" + s;
		}
		DBOperator.Execute(strSQL);
		
		// UI 更改
		node.removeFromParent();
		updateUI();
	}

	/**
	 * Collects every class below classID depth-first: each call scans the whole map for nodes
	 * whose parentID matches and recurses into each match.
	 */
	private void getChildren(List<String> ls, int classID) {
		Iterator<Map.Entry<Integer, CategoryTreeMutableTreeNode>> it;
		it = m_map.entrySet().iterator();
		
		Map.Entry<Integer, CategoryTreeMutableTreeNode> entry;
		CategoryTreeMutableTreeNode node = null;
		while (it.hasNext()) {
			entry = it.next();
			node = entry.getValue();
			if (classID == node.parentID) {
				ls.add(String.valueOf(node.classID));
				getChildren(ls, node.classID);
			}
		}
	}

	/**
	 * 重命名 self-defined 分类 方法。
	 */
	public void renameClass() {
		GUILang gui = Global.getGUILang();
		String name = JOptionPane.showInputDialog(this, gui.getStringValue("lang/common/info/inputClassName", "Please Input Class Name."), gui.getStringValue("lang/common/info/input", "Input"),
				JOptionPane.INFORMATION_MESSAGE);
		// Cancel returns null and leaves the name unchanged.
		if (name == null)
			return;

		TreePath path;
		path = getSelectionPath();
		CategoryTreeMutableTreeNode node;
		node = (CategoryTreeMutableTreeNode) path.getLastPathComponent();
		
		// 数据库更改
		String strSQL = String.format("update class set name='%s' where id=%d", name.replace("'", "''"), node.classID);
		// Quote doubling, as in addClass, keeps names with apostrophes intact.
		DBOperator.Execute(strSQL);

		// UI 更改
		node.setUserObject(name);
		// The label is updated as well as the user object, because menus and the window title read
		// the label text.
		node.label.setText(name);
		updateUI();
	}

	/**
	 * 增加文件到星级别。
	 * @param i
	 */
	public void addFile2Star(int i) {
		// Directories in the selection are skipped, so only regular files get a star level; the
		// list is refreshed only while the category tab is showing, so another tab's list is not
		// replaced.
		File[] fs = Global.getFListViewOperator().getSelectedFiles();
			
		DBOperatorClass dbu = new DBOperatorClass();
		for(File f : fs) {
			if(f.isFile()) {
				dbu.addFile2Star(f, i);
			}
		}

		// 目前在显示 category 的核实才调用 refresh.
		if(Global.getMainFrame().getLeftTopTabbedPane().getSelectedComponent() == m_scrPaneLT)
			refreshFileList();
	}
	
	/**
	 * Links each selected regular file to classID and, unlike addFile2Star, does not refresh the
	 * list.
	 */
	public void addFile2Class(int classID) {
		File[] fs = Global.getFListViewOperator().getSelectedFiles();
		
		DBOperatorClass dbu = new DBOperatorClass();
		for(File f : fs) {
			if(f.isFile()) {
				dbu.addFile2Class(f, classID);
			}
		}
	}
	
	public void delFileFromClass(int classID) {
		File[] fs = Global.getFListViewOperator().getSelectedFiles();
		// The subquery starts with a fullpath='-1' term, so every file can be appended with a
		// leading or.
		String strSQL2 = "select id from file where fullpath='-1'";
		for(File f : fs) {
			if(f.isFile()) {
				// Paths are compared with forward slashes and doubled quotes, so C:\data\m31.fits
				// is matched as C:/data/m31.fits.
				strSQL2 += " or fullpath='" + f.getAbsolutePath().replace('\\', '/').replace("'", "''") + "'";
			}
		}
		
		// Only this class's fileinclass links are removed; the file rows and the links to other
		// classes stay.
		String strSQL = String.format("delete from fileinclass where classid=%d and fileid in (%s)", classID, strSQL2);
		DBOperator.Execute(strSQL);
		
		// 目前在显示 category 的核实才调用 refresh.
		if(Global.getMainFrame().getLeftTopTabbedPane().getSelectedComponent() == m_scrPaneLT)
			refreshFileList();
	}
	
	public void updateStarMenu() {
		File f = Global.getFListViewOperator().getSelectedFile();
		if(f == null)
			return;
		
		DBOperatorClass dbu = new DBOperatorClass();
		int level = dbu.getFileStarLevel(f.getAbsolutePath());
		
		m_starGroup.clearSelection();
		// A level outside 0 to 5 leaves every star item cleared.
		if(level >= 0 && level <= 5)
			m_starItems[level].setSelected(true);
	}
	
	public void updateClassMenu() {
		m_classMenu.removeAll();
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)this.getModel().getRoot();
		// Child 0 is m_self because buildTree adds the self branch first; with no classes, the
		// menu stays empty.
		CategoryTreeMutableTreeNode node = (CategoryTreeMutableTreeNode)root.getChildAt(0);
		if(node.isLeaf())
			return;
		
		updateClassChild(m_classMenu, node);
	}
	
	private void updateClassChild(JMenu m, CategoryTreeMutableTreeNode node) {
		DBOperatorClass dbu = new DBOperatorClass();
		int count = node.getChildCount();
		
		File file = Global.getFListViewOperator().getSelectedFile();
		if(file == null)
			return;

		// The class ids linked to the selected file decide which check boxes start ticked.
		List<Integer> li = dbu.getFileClassIDs(file.getPath());
		for(int i = 0; i < count; i++) {
			CategoryTreeMutableTreeNode n = (CategoryTreeMutableTreeNode)node.getChildAt(i);
			// Leaf classes become check box items, and classes with children become submenus
			// filled recursively.
			if(n.isLeaf()) {
				JCheckBoxMenuItem it = new JCheckBoxMenuItem(n.label.getText());
				it.addActionListener(new setClassActionListener(this, n.classID));
				it.setIcon(n.label.getIcon());
				// indexOf boxes classID and compares by value, giving -1 when the file is not in
				// this class.
				if(-1 != li.indexOf(n.classID))
					it.setSelected(true);
				
				m.add(it);
			}
			else {
				JMenu mu = new JMenu(n.label.getText());
				mu.setIcon(n.label.getIcon());
				mu.addActionListener(new setClassActionListener(this, n.classID));
				m.add(mu);
				updateClassChild(mu, n);
			}
		}
	}
}
