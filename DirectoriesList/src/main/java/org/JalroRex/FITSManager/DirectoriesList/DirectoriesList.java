/*
 * Shows the favorites panel: a single Swing list of directories backed by the directory table and
 * placed in the main frame's left-top tab. Initialization first makes sure the table exists. It
 * then builds the single instance, which loads the rows (deleting those whose folder is gone) and
 * wires up the popup menu, mouse handling, the tab hook and the configuration page. Selecting an
 * entry loads the FITS files in that folder into the shared file-list view and sets the window
 * title. Adding a folder also stores every subfolder beneath it, while removing deletes only the
 * selected row.
 */
package org.JalroRex.FITSManager.DirectoriesList;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.JalroRex.FITSManager.FListViewOperator.FListViewRefreshListener;
import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.MainFrame.ConfigurationListener;
import org.JalroRex.FITSManager.MainFrame.FITSManagerLeftTopTabbedPaneListener;
import org.JalroRex.FITSManager.Util.DBOperator;
import org.JalroRex.FITSManager.Util.FITSUtil;

/**
 * 页面上方左侧的收藏夹列表。
 */
public class DirectoriesList extends JList {
	private static final long serialVersionUID = 1L;
	
	/** 本类对象的唯一实例 */
	private static DirectoriesList instance = null;
	/** 列表的内容Model */
	private DefaultListModel m_model = new DefaultListModel();

	/** 鼠标监听器 */
	private DirectoriesListMouseListener m_mouseListener;
	
	/** 列表所在的面板 */
	private JScrollPane m_scrPaneLT = null;
	/** 右键快捷菜单 */
	private DirectoriesPopupMenu m_popupMenu = null;
	
	/**
	 * 插件初始化方法
	 */
	public static void initialize(){
		// The table check must run before construction, because the constructor's buildList
		// queries the directory table.
		testDatabase();
		getDirectoriestList();
	}
	/**
	 * 数据库初始化，检查收藏夹表是否存在
	 */
	private static void testDatabase(){
		// Identity ids start at 1, so this query matches no row and only probes whether the table
		// exists. A null result set is taken to mean the table is missing.
		String strSQL = "select * from directory where id=-1";
		DBOperator dbo = new DBOperator();
		ResultSet rs = dbo.Query(strSQL);
		if(rs==null){
			DBOperatorDirectories.createTables();
		}
		dbo.CloseQuery();
	}
	
	/**
	 * 插件卸载方法
	 */
	public static void dispose(){
		// Does nothing if the list was never built or has already been disposed.
		if(instance == null) return;
		
		Global.getMainFrame().removeLeftTopTabbedPane(instance.m_scrPaneLT);
		instance = null;
	}
	
	/**
	 * 获取本类对象的唯一实例
	 */
	public static DirectoriesList getDirectoriestList(){
		// The constructor stores itself in instance, so the new object does not need to be
		// assigned here.
		if(instance == null) new DirectoriesList();
		
		return instance;
	}
	
	/**
	 * 构造函数
	 * 即 设置显示在界面的模块
	 */
	private DirectoriesList(){
		instance = this;
		
		setModel(m_model);
		setCellRenderer(new DirectoriesListCellRender());
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);//设置单选
		
		// The popup menu must exist before the mouse listener is created, because that listener's
		// constructor reads the menu through getPopupMenu.
		m_popupMenu = new DirectoriesPopupMenu(this);
		m_mouseListener = new DirectoriesListMouseListener(this);
		addMouseListener(m_mouseListener);
		
		addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {}
		});
		
		m_scrPaneLT = new JScrollPane();
		m_scrPaneLT.getViewport().add(this);
		Global.getMainFrame().add2LeftTopTabbedPane(m_scrPaneLT,  
				Global.getGUILang().getStringValue("lang/favorites", "Favorites"),
				new FITSManagerLeftTopTabbedPaneListener(){
					// Clearing the selection and selecting the same index again makes
					// fireSelectionValueChanged run once more, which reloads the file list for
					// that folder.
					final FListViewRefreshListener l = new FListViewRefreshListener(){
						public void refresh() {
							int i = DirectoriesList.this.getSelectedIndex();
							if(-1 == i) return;
							
							DirectoriesList.this.clearSelection();
							DirectoriesList.this.setSelectedIndex(i);
						}
					};
					/**
					 * 标签页显示时恢复列表的选择状态，并注册文件列表的刷新监听器
					 */
					public void tabbedPageShown(){
						// Clearing and then restoring the selection re-runs the selection
						// handling, so the shared file list shows this tab's folder again. With
						// nothing selected, only the title is reset.
						int[] indices = DirectoriesList.this.getSelectedIndices();
						DirectoriesList.this.clearSelection();
						if(indices.length < 1){
							Global.getMainFrame().setTitle(Global.getGUILang().getStringValue("lang/favorites", "Favorites"));
						}else{
							DirectoriesList.this.setSelectedIndices(indices);
						}
						
						Global.getFListViewOperator().setRefreshListener(l);
					}
				}
			);
		
		buildList();
		
		addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent arg0) {
			}

			public void mouseEntered(MouseEvent arg0) {
			}

			public void mouseExited(MouseEvent arg0) {
			}

			public void mousePressed(MouseEvent arg0) {
				// Pressing on a row that is already selected keeps the current selection. Any
				// other press selects just that row, so a right-click on row 2 selects it before
				// the popup appears.
				int index = DirectoriesList.this.locationToIndex( arg0.getPoint() );
				if(-1 == index){
					DirectoriesList.this.clearSelection();
				}
				
				int[] indices = DirectoriesList.this.getSelectedIndices();
				for(int i : indices){
					if(index == i) return;
				}
				
				DirectoriesList.this.clearSelection();
				DirectoriesList.this.setSelectedIndex(index);
			}

			public void mouseReleased(MouseEvent arg0) {
			}
		});
		
		// Adds a Favorites node to the configuration tree. Its label is localized in the
		// initializer, and its page shows a read-only description.
		Global.getConfigurationDialog().addConfiguration(new ConfigurationListener(){
			DefaultMutableTreeNode treenode = new DefaultMutableTreeNode("Favorites");
			{
				String str = Global.getGUILang().getStringValue("lang/favorites", "Favorites");
				treenode.setUserObject(str);
			}
			
			public MutableTreeNode getConfigurationNode() {
				return treenode;
			}
			public JComponent getConfigurationView(TreeSelectionEvent e) {
				JPanel pane = new JPanel();
				
				String str = Global.getGUILang().getStringValue("lang/favorites/description", "This is about Favorites Plug-in.");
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
	 * 读取数据库中的收藏夹表，将其中的收藏夹信息加载入Model
	 */
	private void buildList(){
		DBOperator dbo = new DBOperator();
		// Rows whose folder no longer exists are deleted from the table while the results are
		// being read, instead of being loaded.
		ResultSet rs = dbo.Query("select * from directory");
		try {
			while(rs.next()){
				File f = new File(rs.getString("fullpath"));
				if(!f.exists()){
					String strSQL = "delete from directory where id=" + rs.getString("id");
					DBOperator.Execute(strSQL);
				}else{
					int id = rs.getInt("id");
					DirectoriesListElement e = new DirectoriesListElement(f, id);
					m_model.addElement(e);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		dbo.CloseQuery();
	}
	
	/**
	 * 在列表中选择一项时触发的方法：更新在界面左下方文件列表中显示的内容
	 */
	protected void fireSelectionValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
		// Overrides JList's hook so the file list refreshes once for each completed selection
		// change. Intermediate adjusting events, such as those during a drag, are ignored.
		if(isAdjusting) return;
		
		DirectoriesListElement e = (DirectoriesListElement)getSelectedValue();
		if(e == null) return;
		
		FileSystemView fsv = FileSystemView.getFileSystemView();
		// The hidden-files setting defaults to true when it is not configured.
		File[] fs = fsv.getFiles(e.file, Global.getSystemSetting().getBooleanValue("config/system/isShowHiddenFiles", true));
		
		ArrayList<File> al = new ArrayList<File>();
		
		// Only direct children that are FITS files are passed on; subfolders are not scanned.
		for(File f : fs){
			if(f.isFile() && FITSUtil.isFITSFile(f)){
				al.add(f);
			}
		}
		
		Global.getFListViewOperator().loadData(al);
		
		Global.getMainFrame().setTitle(e.getText());
	}
	
	/**
	 * 向收藏夹添加一个目录，并更新显示
	 */
	public void addDirectory(){
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Only an explicit cancel returns here. Any other outcome falls through to the null check
		// below.
		if(JFileChooser.CANCEL_OPTION == fc.showSaveDialog(null)){
			return;
		}
		
		File f = fc.getSelectedFile();
		if(f == null){
			return;
		}

		insertDirectory(f);
		
		DirectoriesList.this.updateUI();
	}
	
	/**
	 * 在数据库中插入一个收藏夹
	 * @param f 收藏夹
	 */
	private void insertDirectory(File f){
		DBOperatorDirectories dbu = new DBOperatorDirectories();

		// 收藏夹存储时使用绝对路径
		String path = f.getAbsolutePath().replace('\\', '/');
		// A path already in the table is not added again, but its subfolders are still visited, so
		// adding a folder a second time picks up any new subfolders.
		if(-1 == dbu.getdirectoryID(path)){
			Date date = new Date(f.lastModified());
			String strSQL = String.format("insert into directory(datelastmodify,fullpath,parentid) values('%s','%s',%d)", 
					new Timestamp(date.getTime()), path.replace("'", "''"), 0);

			//将此节点插入数据库
			int id = DBOperator.Insert(strSQL, "directory", "id");
			
			DirectoriesListElement e = new DirectoriesListElement(f, id);
			m_model.addElement(e);
		}

		FileSystemView fsv = FileSystemView.getFileSystemView();
		// Hidden subfolders are included regardless of the hidden-files setting. Each subfolder
		// becomes its own favorite, and the recursion goes to any depth.
		File[] fs = fsv.getFiles(f, true);
		for(File f2 : fs){
			if(f2.isDirectory()){
				insertDirectory(f2);
			}
		}
	}
	
	/**
	 * 删除一个收藏夹
	 */
	public void removeDirectory(){
		GUILang gui = Global.getGUILang();
		if(JOptionPane.showConfirmDialog(DirectoriesList.this, 
				gui.getStringValue("lang/common/info/confirmDelete", "Do you really wanna delete these?"), 
				gui.getStringValue("lang/common/info/warning", "Warnning"), 
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION){
			return;
		}
		
		// Only the selected entry is removed. Subfolders that were added along with it stay in the
		// list and the table.
		DirectoriesListElement e = (DirectoriesListElement)getSelectedValue();
		if(e == null) return;
		String strSQL = "delete from directory where id=" + e.id;
		DBOperator.Execute(strSQL);
		m_model.removeElement(e);
		
		DirectoriesList.this.updateUI();
	}
	
	/**
	 * 获取快捷菜单
	 */
	public DirectoriesPopupMenu getPopupMenu(){
		return m_popupMenu;
	}
}
