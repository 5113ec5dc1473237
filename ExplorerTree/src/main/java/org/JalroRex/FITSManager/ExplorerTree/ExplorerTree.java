/*
 * Builds a single shared file-browser tree (a JTree of directory nodes) and wires it into the main
 * window: an address bar on the toolbar, an Edit menu in the file list's popup, a tab in the
 * left-top pane and a configuration page. Selecting a tree node runs the overridden
 * fireValueChanged, which records the folder in a back/forward history, updates the address text
 * and window title, and loads the folder's entries into the shared file list view. loadPath opens
 * the tree down from the home directory to a folder and selects it, so every navigation (address
 * bar, double click, back, forward, parent) goes through that same selection step. Rename, move,
 * copy, delete and create act on the files selected in the list view, tell every registered
 * FileOperateListener, and then reload the view. initialize or getExplorerTree creates the
 * instance, and dispose takes its toolbar, menu, list listener and tab back out.
 */
package org.JalroRex.FITSManager.ExplorerTree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.JalroRex.FITSManager.FListView.FListView;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperateEvent;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperateListener;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperator;
import org.JalroRex.FITSManager.FListViewOperator.FListViewRefreshListener;
import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.MainFrame.ConfigurationListener;
import org.JalroRex.FITSManager.MainFrame.FITSManagerLeftTopTabbedPaneListener;
import org.JalroRex.FITSManager.MainFrame.MainFrame;
import org.JalroRex.FITSManager.Util.FileUtil;

/**
 * This is the entry object of the Explorer plug-in. The UI of Explorer plug-in is builded by this class.<br>
 * ExplorerTree is a singleton<br>
 * ExplorerTree has made the graphic user interface of Explorer plug-in. It extends javax.swing.JTree to provided like Windows Explorer fuctions.<br>
 * Besides, it provided the most important function library for other plug-ins to communicate with the Explorer.<br>
 * If other plug-ins need to do something for the Explorer, you can use API of this class.
 */
public class ExplorerTree extends JTree{		
	private static final long serialVersionUID = 1L;

	/**
	 * Explorer Tree所使用的TreeModel
	 */
	private DefaultTreeModel m_model = new DefaultTreeModel(null);	
	
	/**
	 * 足迹路线:
	 */
	private ArrayList<File> m_footPrint = new ArrayList<File>();
	/**
	 * 足迹游标的位置:
	 *  -1 代表没有足迹,足迹的游标不會是各負數.
	 */
	private int m_footPrintPosition=-1;
	
	/**
	 * Kept in a field so that dispose can unregister the same listener object from the list-view
	 * operator.
	 */
	private FListViewOperateListener m_FlistViewListener = null;
	
	/**
	 * The single instance; the constructor stores itself here, and dispose sets it back to null so
	 * the next call builds a fresh tree.
	 */
	private static ExplorerTree instance = null;
	
	public static void initialize(){
		if (instance == null) {
			new ExplorerTree();
		}
	}	
	
	/**
	 * Removes the parts the constructor added to shared UI (popup menu entry, list listener,
	 * toolbar panel, tab); it does nothing when no instance exists.
	 */
	public static void dispose(){
		if (instance == null) {
			return;
		}
		//移除右鍵Popup Menu
		Global.getFListViewOperator().getPopupMenu().remove(instance.m_menuForPopup);
		Global.getFListViewOperator().removeFListViewOperatListener(instance.m_FlistViewListener);
		MainFrame main = Global.getMainFrame();
		main.getToolBar().remove(instance.m_toolbarPanel);
		main.getToolBar().updateUI();
		main.removeLeftTopTabbedPane(instance.m_tabbedScrollPane);
		instance = null;
	}
	
	/**
	 * Creates the tree lazily on first use; the constructor itself fills instance, so the return
	 * always gives the object just built.
	 */
	public static ExplorerTree getExplorerTree(){
		if (instance == null) {
			new ExplorerTree();
		}
		return instance;
	}
	
	/**
	 * 构造器
	 */
	private ExplorerTree() {				
		// Stored before any other step, so any call to getExplorerTree made while the rest of
		// construction runs gets this object instead of starting a second construction.
		instance = this;
		// Built before setModel and loading so that m_textField exists before anything selects a
		// node and fireValueChanged calls SetUrlText.
		buildToolBar(Global.getMainFrame().getToolBar());
		
		setModel(m_model);
		// Must run before the menu listener below is added, because that listener is attached to
		// m_menuForPopup, which this call creates.
		addFListViewPopupMenu();
//		下面这个TreeSelectionListener没有用了
		addTreeSelectionListener(new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent tse) {
			}
		});
		addTreeWillExpandListener(new TreeFileWillExpansionListener());
		setCellRenderer(new ExplorerTreeRenderer());		
		loadRootDirectories();
		addMouseListener(new ExplorerTreeMouseListener(this));
		m_tabbedScrollPane=new JScrollPane();
		m_tabbedScrollPane.getViewport().add(this);
		Global.getMainFrame().add2LeftTopTabbedPane(m_tabbedScrollPane, Global.getGUILang().getStringValue("lang/explorer/tabbedPane", "Explorer"), 
			new FITSManagerLeftTopTabbedPaneListener(){
				// Handed to the list-view operator each time this tab is shown, so a refresh of
				// the list rereads the selected folder without rebuilding the tree.
				final FListViewRefreshListener l = new FListViewRefreshListener() {				
					@Override
					public void refresh() {
						reloadCurrentFolder(false);
					}
				};
				// Clearing and then setting the same path again makes a fresh selection event, so
				// fireValueChanged reloads the list for this folder even when the selection did
				// not change; with nothing selected the root is used.
				public void tabbedPageShown(){
//					得到树当前的选中节点
					TreePath tp=ExplorerTree.this.getSelectionPath();
//					清空树的选中状态
					ExplorerTree.this.clearSelection();
					if(tp==null){
						tp=new TreePath(m_model.getRoot());
					}
//					重新设置树的选中状态
					ExplorerTree.this.setSelectionPath(tp);
					Global.getFListViewOperator().setRefreshListener(l);
				}				
		});
		
		
		m_menuForPopup.addMenuListener(new MenuListener(){
			public void menuCanceled(MenuEvent e) {}
			public void menuDeselected(MenuEvent e) {}
			// File-dependent items are enabled only when the list has a selection, and "new" items
			// only when the Explorer tab is in front, since new entries go into the tree's current
			// folder.
			public void menuSelected(MenuEvent e) {
				if(Global.getFListViewOperator().getSelectedFiles().length>0){
					m_popupMenu.justifyFileSelected(true);
				}else{
					m_popupMenu.justifyFileSelected(false);
				}
				Component cp = Global.getMainFrame().getLeftTopTabbedPane().getSelectedComponent();
				if(cp==m_tabbedScrollPane){
					m_popupMenu.justifyNewOperationSelectable(true);
				}else{
					m_popupMenu.justifyNewOperationSelectable(false);
				}
			}
			
			
		});
		m_FlistViewListener = new FListViewOperateListener(){
			@Override
			public void beforeShowPopupMenuListener(FListViewOperateEvent e) {}			
			@Override
			public void doubleClick(FListViewOperateEvent e) {
				File f = e.getFiles()[0];
				if(f.isFile()){
					executeFile(f);
				}else if(f.isDirectory()){
					loadPath(f);
				}
			}};
		Global.getFListViewOperator().addFListViewOperatListener(m_FlistViewListener);
		this.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			// Pressing on empty space clears the selection; pressing on a node that is already
			// selected keeps a multi-node selection as it is.
			public void mousePressed(MouseEvent e) {
				/**
				 * 鼠标左击树进行操作:
				 * 1.如果左击的节点没有被选中,则清空树的选中状态并选中该节点
				 * 2.如果左击的节点已经被选中,则不作处理.
				 */
				Point p=e.getPoint();
				TreePath tp=getPathForLocation(p.x, p.y);
				if(tp==null){
					clearSelection();
					return;
				}
				//判断树被选中的节点中是否已经包含被左击的节点
				TreePath[] paths = getSelectionPaths();
				if(paths==null){
					return;
				}else{
					for(TreePath selectedPath:paths){
						if(tp.equals(selectedPath)){
							return;
						}
					}
				}
				clearSelection();
				setSelectionPath(tp);
			}
			public void mouseReleased(MouseEvent e) {}			
		});
		// Adds an "Explorer" node to the configuration dialog whose page shows only a read-only
		// description text.
		Global.getConfigurationDialog().addConfiguration(new ConfigurationListener(){
			DefaultMutableTreeNode treenode = new DefaultMutableTreeNode("Explorer");
			{
				String str = Global.getGUILang().getStringValue("lang/explorer", "Explorer");
				treenode.setUserObject(str);
			}			
			@Override
			public MutableTreeNode getConfigurationNode() {
				return treenode;
			}			
			@Override
			public JComponent getConfigurationView(TreeSelectionEvent e) {
				JPanel pane = new JPanel();
				String str = Global.getGUILang().getStringValue("lang/explorer/description", "This is about Explorer Plug-in.");
				JTextPane jtp = new JTextPane();
				jtp.setEditable(false);
				jtp.setText(str);
				pane.setLayout(new BorderLayout());
				pane.add(jtp,BorderLayout.NORTH);
				return pane;
			}});
	}
	
	/**
	 * Starts the platform opener and returns at once without waiting for the started process.
	 */
	public static void executeFile(File f){
		
		String strSys = System.getProperty("os.name").toLowerCase();
		String strCMD="";
		String[] cmdArray = null;
		// The OS name is lower-cased and matched as a prefix. "windows 98" is checked before
		// "windows" because the second prefix also matches it. The path goes to the opener as an
		// argument of its own, never through a shell. On any other OS the empty command string is
		// passed to exec and fails, and the failure is shown.
		if(strSys.indexOf("windows 98")==0){
			cmdArray = new String[]{"start", f.getAbsolutePath()};
		}else if(strSys.indexOf("windows")==0){
			cmdArray = new String[]{"explorer", f.getAbsolutePath()};
		}else if (strSys.indexOf("linux")==0){
			//路径作为单独参数传给gnome-open
			cmdArray = new String[]{"gnome-open", f.getAbsolutePath()};
		}
		
		Runtime run=Runtime.getRuntime();
		try {
			if(cmdArray!=null){
				run.exec(cmdArray);
			}else{
				run.exec(strCMD);
			}
		} catch (IOException | IllegalArgumentException e) {
			JOptionPane.showMessageDialog(null, Global.getGUILang().getStringValue("lang/explorer/openFailed", "Failed to open: ")+f.getAbsolutePath());
		}
	}

	private JMenu m_menuForPopup = null;
	private FListViewPopupMenu m_popupMenu = null;
	/**
	 * The Edit submenu goes into the list view's shared popup menu and is given, with this tree,
	 * to FListViewPopupMenu.
	 */
	private void addFListViewPopupMenu(){
		this.m_menuForPopup = new JMenu(Global.getGUILang().getStringValue("lang/explorer/popupmenu/edit", "Edit"));
		Global.getFListViewOperator().insertIntoPopupMenu(m_menuForPopup);		
		this.m_popupMenu = new FListViewPopupMenu(this, m_menuForPopup);
	}	
	private JTextField m_textField;
	private JPanel m_toolbarPanel = null;
	private JScrollPane m_tabbedScrollPane = null;
	/**
	 * Go ignores a path that does not exist, opens a regular file and loads anything else as a
	 * folder through loadPath.
	 */
	private void buildToolBar(JToolBar bar){
		final GUILang gui = Global.getGUILang();
		this.m_toolbarPanel = new JPanel();
		this.m_toolbarPanel.add(new JLabel(gui.getStringValue("lang/explorer/address/url", "Address")));
		bar.add(m_toolbarPanel);
		this.m_textField = new JTextField();		
		m_textField.setPreferredSize(new Dimension(400,25));		
		m_toolbarPanel.add(m_textField);

		final JButton btn = new JButton();
		btn.setText(gui.getStringValue("lang/explorer/address/go", "Go"));
		btn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String str = ExplorerTree.this.m_textField.getText();
				final File f = new File(str);
				if(!(f.exists())){
					return;
				}
				if(f.isFile()){
					executeFile(f);
				}else{
					loadPath(f);
				}
			}});
		this.m_toolbarPanel.add(btn);
		// Refreshes the toolbar so the newly added panel shows.
		bar.updateUI();
	}	
	public void SetUrlText(String text){
		m_textField.setText(text);
	}

	/**
	 * Shared view used by copyFolder and delDirectory to list the contents of directories.
	 */
	private static FileSystemView m_fsv = FileSystemView.getFileSystemView();
	private static File fLinuxRootFile = new File("/");
	public static File getHomeDirectory() {
		// Matches "linux" anywhere in the lowercased OS name (executeFile checks only the start);
		// on Linux the tree is rooted at "/" so the whole file system is reachable.
		boolean isLinux =System.getProperty("os.name").toLowerCase().indexOf("linux") != -1;//获得操作系统名称,如果是Linux,则为true
		if (isLinux) {
			return fLinuxRootFile;
		}
		return FileSystemView.getFileSystemView().getHomeDirectory();
	}
	/**
	 * 加载根目录
	 */
	private void loadRootDirectories(){
		FileSystemView fsv = FileSystemView.getFileSystemView();
		File home = getHomeDirectory();
		ExplorerTreeMutableTreeNode root = new ExplorerTreeMutableTreeNode(home);
		m_model.setRoot(root);
		
		/**
		 * 默认只显示在根目录中找到的第一个子目录
		 */
		File[] fs = fsv.getFiles(home, true);
		// getFiles is called with hiding on, so hidden entries are skipped whatever the setting;
		// only the first non-file child becomes a node, which gives the root an expand handle.
		for(File f:fs){
			if(!f.isFile()){
				root.add(new ExplorerTreeMutableTreeNode(f));
				break;//没有将所有子目录的节点加载到Tree中
			}
		}
		TreePath rp=new TreePath(root);
		// Opens the root so its child shows straight away.
		this.expandPath(rp);
	}
	
	/**
	 * 树选择值改变时触发
	 */
	public void fireValueChanged(TreeSelectionEvent e){
		/**
		 * 非被选中节点不进行处理
		 */
		if (!e.isAddedPath()) {
			return;
		}
		// The cast holds because this method is only reached from this tree's own selection model.
		ExplorerTree tree = (ExplorerTree)e.getSource();
		ExplorerTreeMutableTreeNode node = (ExplorerTreeMutableTreeNode)tree.getLastSelectedPathComponent();
		if (node == null) return ;
		if (node.m_file == null) return ;
		File f = node.m_file;
		/**
		 * 足迹游标的位置标识:-1表示前面没有任何节点.
		 * 此项代表内容意义:如果当前浏览与上次相同,则不作处理.如果足迹游标-1或者点击节点与当前游标所指向的节点不同,则执行足迹的重新定位.
		 */
		if(-1==m_footPrintPosition||!f.equals(m_footPrint.get(m_footPrintPosition))){
			// History trimming, e.g. history [A,B,C] with cursor 0 after going back twice, select
			// D: cursor becomes 1, the loop removes index 1 twice leaving [A], then D is added
			// giving [A,D]. Reselecting the current entry changes nothing, which is what lets
			// goBack and goForward move the cursor without losing entries.
			m_footPrintPosition++;
			int size=m_footPrint.size();//将当前游标所在位置之后的足迹全部删除.重新设置新的足迹路线	
			for(int i=m_footPrintPosition;i<size;i++){
				m_footPrint.remove(m_footPrintPosition);
			}
			m_footPrint.add(f);
		}
		//刷新URL
		FileSystemView fsv = FileSystemView.getFileSystemView();
		// Special system folders get their display name in the address bar; other folders get
		// their absolute path.
		if (FileUtil.isSystemFile(f)) {
			SetUrlText(fsv.getSystemDisplayName(f));
		}else{
			SetUrlText(f.getAbsolutePath());
		}		
		//刷新Title
		Global.getMainFrame().setTitle(fsv.getSystemDisplayName(f));		
		//刷新FListView		
		Global.getFListViewOperator().loadData(loadDirecory(f,Global.getSystemSetting().getBooleanValue("config/system/isShowHiddenFiles", true)));			
	}
		
	
	/**
	 * The second argument of getFiles turns hiding on, so it is the inverse of isShowHidden; the
	 * result is a new list the caller can change.
	 */
	private List<File> loadDirecory(File folder,boolean isShowHidden){
		List<File> list = new ArrayList<File>();		
		File[] fs = FileSystemView.getFileSystemView().getFiles(folder,!isShowHidden);		
		for(File f:fs){
			list.add(f);			
		}
		return list;
	}
	
	/**
	 * 加载一个路径
	 */
	public void loadPath(File folder){
		if (folder==null) {
			return;
		}
		if (folder.isFile()) {
			return;
		}
		FileSystemView fsv = FileSystemView.getFileSystemView();
		File home = getHomeDirectory();
		List<File> ls = new ArrayList<File>();
		ls.add(folder);
		// ls ends up with the target at index 0 and the home directory last, e.g. home "/" and
		// folder /a/b give [/a/b, /a, /].
		File folder2 = folder;
		
		/**
		 * 文件主目录与选择目录相同,则不进行处理
		 */
		if(home.equals(folder2)){}
		else{
			/**
			 * 从folder开始逐级向上取父目录加入集合,直到主目录为止.
			 * folder为最终要加载的目录,在集合中位置为第0个
			 */
			while(!home.equals(folder2)){
				folder2 = fsv.getParentDirectory(folder2);//获得父目录
				// The file-system top was reached without meeting home (folder outside home): only
				// the list view is loaded, the tree and history stay as they are.
				if(folder2==null){
					Global.getFListViewOperator().loadData(loadDirecory(folder,Global.getSystemSetting().getBooleanValue("config/system/isShowHiddenFiles", true)));
					return;
				}
				ls.add(folder2);
			}
		}
		
		ExplorerTreeMutableTreeNode np = (ExplorerTreeMutableTreeNode)getModel().getRoot();
		TreePath path = new TreePath(np);
		
		/**
		 * 展开第一层级
		 */
		expandPath(path);
		// Starts at size-2 because the last entry is home, which is the root node; each step looks
		// for the child whose file equals the next folder down and expands it before the next
		// lookup.
		for(int i=ls.size()-2;i>=0;i--){
			File f = ls.get(i);
			ExplorerTreeMutableTreeNode node = (ExplorerTreeMutableTreeNode)np.getChildAt(0);
			/**
			 * 在子节点中查找对应f的节点
			 */
			if (node!=null) {
				while(node!=null&&!(f.equals(node.m_file))){
					node = (ExplorerTreeMutableTreeNode)np.getChildAfter(node);
				}
				np = node;
			}			
			if (np!=null) {
				path = new TreePath(np.getPath());
				expandPath(path);
			}else{
				// When a folder has no matching node the walk stops, leaving path at the deepest
				// ancestor found.
				break;
			}
		}		
		// Selecting the path runs fireValueChanged, which loads the list view and records the
		// folder in the history.
		setSelectionPath(path);
		scrollPathToVisible(path);
	}
	/**
	 * 刷新当前的所选树路径
	 */
	public void refreshPath(){
		// Requires a selected path; the selected folder is read before the tree is torn down so it
		// can be reopened afterwards.
		TreePath tp = this.getSelectionPath();
		Object[] objs = tp.getPath();
		File file = ((ExplorerTreeMutableTreeNode)objs[objs.length-1]).m_file;		
		this.clearSelection();
		/**
		 * 折叠根节点并重置其所有子节点,然后重新加载所选路径
		 */
		ExplorerTreeMutableTreeNode np = (ExplorerTreeMutableTreeNode)getModel().getRoot();
		TreePath path = new TreePath(np.getPath());
		collapsePath(path);
		np.removeAllChildren();
		// Puts a new root node into the model, then loadPath opens the tree again down to the
		// saved folder.
		loadRootDirectories();
		loadPath(file);
	}
	
	///////////////////////足迹操作   开始//////////////////////////
	void goBack(){
		// A cursor below 1 means there is no earlier entry; the cursor moves before loadPath so
		// fireValueChanged finds the loaded folder equal to the current entry and keeps the later
		// ones.
		if(m_footPrintPosition<1) return;
		m_footPrintPosition--;		
		loadPath(m_footPrint.get(m_footPrintPosition));
	}
	void goForward(){
		// Stops when the cursor is on the last entry, e.g. size 3 and cursor 2: 2 > 1 returns.
		if(m_footPrintPosition>m_footPrint.size()-2) return;
		m_footPrintPosition++;
		loadPath(m_footPrint.get(m_footPrintPosition));
	}
	/**
	 * 到父目录
	 */
	void goParent(){
		// Uses the current history entry, not the tree selection; a parent that is null or equal
		// to the folder means the top was reached. The parent is added as a new history entry
		// through fireValueChanged.
		if(-1<m_footPrintPosition && m_footPrintPosition<m_footPrint.size()){
			File f = m_footPrint.get(m_footPrintPosition);
			File p = f.getParentFile();
			if(p==null)return;
			if(p.equals(f)) return;
			loadPath(p);
		}
	}
	void goAnyPosition(File f){
		// indexOf finds the first occurrence, so a folder visited twice jumps to its earliest
		// entry.
		int pos = m_footPrint.indexOf(f);
		if(-1==pos)return ;
		m_footPrintPosition=pos;
		loadPath(f);
	}
	public int getFootPrintPostion() {
		return m_footPrintPosition;
	}
	/**
	 * Returns the live history list, not a copy.
	 */
	public ArrayList<File> getFootPrint() {
		return m_footPrint;
	}
	///////////////////////足迹操作   结束//////////////////////////
		
	/////////获得当前路径,刷新当前路径//////////////////
	public File getCurrentFolder(){
		try {
			// With no selection getSelectionPath returns null; the resulting exception is caught,
			// printed, and null is returned.
			Object[] objs = this.getSelectionPath().getPath();
			return ((ExplorerTreeMutableTreeNode)objs[objs.length-1]).m_file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}
	/**
	 * Rereads the list from the selected folder, rebuilds the tree only when asked, and brings the
	 * Explorer tab to front.
	 */
	public void reloadCurrentFolder(boolean isReloadTree){
		File f = getCurrentFolder();
		Global.getFListViewOperator().loadData(loadDirecory(f,Global.getSystemSetting().getBooleanValue("config/system/isShowHiddenFiles", true)));
		if(isReloadTree){
			refreshPath();
		}		
		Global.getMainFrame().setSelectedLeftTopTabbedPane(m_tabbedScrollPane);
	}
	/**
	 * Each active* method below builds one event with the files and a kind constant and calls the
	 * matching method on each listener in the order they were added.
	 */
	Vector<FileOperateListener> m_fileOperateListeners = new Vector<FileOperateListener>();
	public void addFileOperateListener(FileOperateListener l){
		this.m_fileOperateListeners.add(l);
	}
	public void removeFileOperateListener(FileOperateListener l){
		this.m_fileOperateListeners.remove(l);
	}
	protected void activeCopyto(File[] fs){		
		FileOperateEvent e = new FileOperateEvent(this,fs,FileOperateEvent.COPY);
		for(FileOperateListener l:m_fileOperateListeners){
			l.copyfile(e);
		}
	}
	
	protected void activeMoveto(File[] fs){
		FileOperateEvent e = new FileOperateEvent(this,fs,FileOperateEvent.MOVE);
		for(FileOperateListener l:m_fileOperateListeners){
			l.movefile(e);
		}
	}
	protected void activeRename(File[] fs){
		FileOperateEvent e = new FileOperateEvent(this,fs,FileOperateEvent.RENAME);
		for(FileOperateListener l:m_fileOperateListeners){
			l.renamefile(e);
		}
	}
	protected void activeRemove(File[] fs){
		FileOperateEvent e = new FileOperateEvent(this,fs,FileOperateEvent.REMOVE);
		for(FileOperateListener l:m_fileOperateListeners){
			l.removefile(e);
		}
	}
	protected void activeNewfile(File[] fs){
		FileOperateEvent e = new FileOperateEvent(this,fs,FileOperateEvent.NEWFILE);
		for(FileOperateListener l:m_fileOperateListeners){
			l.newfile(e);
		}
	}
	//////////////////////////////////文件进行改名,移动,删除,复制操作/////////////////////////////////////////
	//文件改名	
	public void rename(){				
		// Works on the list view's selected item index, looked up in the operator's own file list.
		FListViewOperator viewOp = Global.getFListViewOperator();
		FListView view = viewOp.getFListView();	
		int index = view.getSelectedItemIndex();
		File f = viewOp.getFiles().get(index);
		if(f==null) return ;
		final GUILang gui = Global.getGUILang();
		String name=(String)JOptionPane.showInputDialog(
				null, 
				gui.getStringValue("lang/common/info/inputFilename", "Please Input File Name."), 
				gui.getStringValue("lang/common/info/input", "Input"),
				JOptionPane.INFORMATION_MESSAGE,
				null,
				null,
				f.getName());
		if(name==null||name.length()<1){
			return ;
		}
		// Builds the new path with "/" as the separator, and the new name keeps the same parent
		// directory. Listeners are told only about a rename that took place.
		String strNew=f.getParent()+"/"+name;
		File nf = new File(strNew);
		if(!nf.exists() && f.renameTo(nf)){
			viewOp.getFiles().remove(f);
			viewOp.getFiles().add(nf);
			// Listeners get only the new file, not the old one.
			activeRename(new File[]{nf});
		}else{
			JOptionPane.showMessageDialog(null, gui.getStringValue("lang/common/info/cannotRename", "Faild to rename the file!"));
		}
		// The list is refreshed whether or not the rename took place.
		Global.getFListViewOperator().refresh();		
	}
	//文件移动
	public void moveto(){
		FListViewOperator viewOp = Global.getFListViewOperator();
		File[] fs = viewOp.getSelectedFiles();
		if(fs==null){
			return;
		}
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// The chooser opens in the folder of the first selected file.
		fc.setCurrentDirectory(fs[0].getParentFile());
		int option = fc.showSaveDialog(null);
		if(option==JFileChooser.CANCEL_OPTION){
			return;
		}
		
		File newFolder = fc.getSelectedFile();
		String strNPath = newFolder.getAbsolutePath()+"/";
		List<File> list = new ArrayList<File>();
		for(File f:fs){
			//目标路径:strNPath+f.getName()
			File nf = new File(strNPath+f.getName());
			// renameTo can fail, for example across file systems; files that fail go into a list,
			// stay in the view and are named in a message.
			if(!nf.exists() && f.renameTo(nf)){
				viewOp.getFiles().remove(f);
			}else{
				list.add(f);
			}
		}
		if(!list.isEmpty()){
			JOptionPane.showMessageDialog(null, Global.getGUILang().getStringValue("lang/explorer/moveFailed", "Failed to move: ")+list);
		}
		// Listeners receive the whole selection, including files named as failed above.
		activeMoveto(fs);
		reloadCurrentFolder(true);
	}
	//文件复制:用户选择一个文件夹,进行复制
	public void copyto(){
		FListViewOperator viewOp = Global.getFListViewOperator();
		File[] fs = viewOp.getSelectedFiles();
		if(fs==null) return;
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setCurrentDirectory(fs[0].getParentFile());
		if(JFileChooser.CANCEL_OPTION==fc.showSaveDialog(null)){
			return;
		}
		File newFolder = fc.getSelectedFile();
		for(File f:fs){			
			// Only regular files and directories are copied; other entries are passed over.
			if(f.isFile()){
				copyFile(newFolder,f);
			}
			if(f.isDirectory()){
				copyFolder(newFolder,f);
			}
		}
		activeCopyto(fs);
		reloadCurrentFolder(true);
	}
	
	private void copyFolder(File dir,File f){
		// The target folder is created one level deep, since its parent is the folder being copied
		// into; an existing folder of that name is merged into.
		String strPath = dir.getAbsolutePath()+"/"+f.getName();
		File folder = new File(strPath);
		if(!folder.exists()){
			folder.mkdir();
		}		
		// Listing with hiding off, so hidden entries are copied too.
		File[] fs = m_fsv.getFiles(f, false);//直接在此取得下阶文件,效率较低.		
		for(File ff:fs){
			if(ff.isFile()){
				copyFile(folder,ff);
			}else if(ff.isDirectory()){
				copyFolder(folder,ff);
			}
		}
	}
	
	/**
	 * 将文件复制入目录
	 * @param dir 存放的目录
	 * @param f 要存放的文件
	 */
	private void copyFile(File dir,File f){
		String strPath = dir.getAbsolutePath()+"/"+f.getName();
		String suffix;
		// The suffix is everything from the last dot, or empty when the name has no dot.
		int pos = f.getName().lastIndexOf('.');
		if(-1==pos){
			suffix="";
		}else{
			suffix = f.getName().substring(pos);
		}
		//判断该文件是否存在,如果存在,在文件尾部加数字1和后缀
		File nf = new File(strPath);
		// Keeps appending until the name is free, e.g. existing report.fits gives
		// report.fits1.fits, then report.fits1.fits1.fits; a name without a dot such as data gives
		// data1, then data11.
		while(nf.exists()){
			strPath+="1"+suffix;
			nf = new File(strPath);
		}
		//文件复制		
		try (FileInputStream input = new FileInputStream(f); FileOutputStream output = new FileOutputStream(nf)) {
			BufferedInputStream inBuff = new BufferedInputStream(input);
			BufferedOutputStream outBuff = new BufferedOutputStream(output);
			// Copies through a 5 KB buffer; the streams are closed on every path. A failed copy is
			// removed and reported.
			byte[] b = new byte[5*1024];
			int len;
			while ( (len=inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			outBuff.flush();

		} catch (IOException e) {
			e.printStackTrace();
			nf.delete();
			JOptionPane.showMessageDialog(this, Global.getGUILang().getStringValue("lang/explorer/copyFailed", "Failed to copy: ")+f.getAbsolutePath());
		}
	}
	
	public void delete(){		
		final GUILang gui = Global.getGUILang();
		//只有确认时才删除,取消或关闭对话框都不删除
		if(JOptionPane.OK_OPTION!=JOptionPane.showConfirmDialog(
				null, 
				gui.getStringValue("lang/common/info/confirmDelete","Do you really wanna delete these?"),
				gui.getStringValue("lang/common/info/warning","Warnning"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE)){
			return;
		}
		FListViewOperator viewOp = Global.getFListViewOperator();
		File[] fs = viewOp.getSelectedFiles();		
		for(File f:fs){
			// A link to a directory is deleted as the link itself, never followed.
			if(f.isFile() || Files.isSymbolicLink(f.toPath())){
				doDeleteFile(f);
			}else if(f.isDirectory()){
				delDirectory(f);
			}
		}
		// Listeners receive every selected file, whether or not its deletion worked.
		activeRemove(fs);
		reloadCurrentFolder(true);
	}
	/**
	 * 删除文件:删除失败时,会有提示
	 * @param f 待删除的文件
	 */
	private void doDeleteFile(File f){
		// File.delete returns false instead of throwing, which is why the result is checked.
		boolean isDel = f.delete();
		if(!isDel){
			//删除失败,进行声明.
			JOptionPane.showMessageDialog(this,Global.getGUILang().getStringValue("lang/explorer/dleFailed", "Failed to delete: ")+f.getAbsolutePath());
		}
	}
	
	/**
	 * 删除目录,包含其所有文件
	 * @param f 待删除的目录
	 */
	private void delDirectory(File f){
		// The listing follows the hidden-files setting; children are deleted first because a
		// directory is only removed once it is empty.
		File[] fs = m_fsv.getFiles(f,!Global.getSystemSetting().getBooleanValue("config/system/isShowHiddenFiles", true));
		for(File ff:fs){
			if(ff.isFile() || Files.isSymbolicLink(ff.toPath())){
				doDeleteFile(ff);
			}else if(ff.isDirectory()){
				delDirectory(ff);
			}
		}
		doDeleteFile(f);
	}
	//文件新建
	public void newFile(){
		File p = getCurrentFolder();
		File file = null;
		try {
			// Names try newfile, newfile1, newfile11 and so on until one is free; a failure is
			// printed and listeners are not told.
			String filePath = p.getAbsolutePath() + "/newfile";
			file = new File(filePath);
			while(file.exists()){
				filePath += "1";
				file = new File(filePath);
			}
			file.createNewFile();
			Global.getFListViewOperator().getFiles().add(file);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		activeNewfile(new File[]{file});
		// Only the list is reloaded here, while newDirectory also rebuilds the tree.
		reloadCurrentFolder(false);
	}
	//文件目录新建
	public void newDirectory(){		
		// With no folder selected in the tree there is nowhere to create it.
		File p = getCurrentFolder();
		if(p==null) return;
		// Same naming as newFile: newDirectory, newDirectory1, newDirectory11 and so on.
		String filePath = p.getAbsolutePath() + "/newDirectory";
		File folder = new File(filePath);
		while(folder.exists()){
			filePath += "1";
			folder = new File(filePath);
		}		
		try{
			folder.mkdirs();
			Global.getFListViewOperator().getFiles().add(folder);
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		activeNewfile(new File[]{folder});
		reloadCurrentFolder(true);
	}
}
