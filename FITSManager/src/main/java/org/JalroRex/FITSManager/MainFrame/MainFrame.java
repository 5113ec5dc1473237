/*
 * Builds the application's main window, whose position, size, divider positions and toolbar and
 * status bar visibility are read from SystemSetting and written back on close. The constructor has
 * to run its steps in order: create the toolbar, build the menus (which set toolbar and status bar
 * visibility), then lay out the panels. The left side holds a top and a bottom tabbed pane, and
 * each tab change is passed to a listener kept in a map keyed by tab title. The right side is a
 * body panel that other code fills through add2MainBody. Closing by the window button or by File >
 * Exit runs onClose, which saves the layout and releases settings and the database connection
 * before the frame exits.
 */
package org.JalroRex.FITSManager.MainFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.SystemSetting;
import org.JalroRex.FITSManager.Util.DBOperator;

public class MainFrame extends JFrame {
	private static final long serialVersionUID = 2L;

	/**
	 * Divider width in pixels, used by both split panes.
	 */
	private static final int iSplitDividerSize = 3;
	JSplitPane m_jspHor = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);	
	JSplitPane m_jspVer = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
	JToolBar m_toolBar = null;
	private JMenuBar m_menuBar;
	private JTabbedPane m_tpLeftTop;
	public MainFrame(){
		SystemSetting ss = Global.getSystemSetting();
		try {
			// The icon is set only if the configured path exists; any failure is printed and the
			// frame still opens, without an icon.
			String strLogoPath = ss.getStringValue("config/MainFrame/logo",
					"./icon/logo.png");
			File f = new File(strLogoPath);
			if (f.exists()) {
				this.setIconImage(Toolkit.getDefaultToolkit().getImage(
						strLogoPath));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		/** Set postion and size* */
		int x = ss.getIntValue("config/MainFrame/x", 300), y = ss.getIntValue(
				"config/MainFrame/y", 200), width = ss.getIntValue(
				"config/MainFrame/width", 800), height = ss.getIntValue(
				"config/MainFrame/height", 600);
		// With no stored settings this gives an 800x600 window at (300,200).
		setLocation(x, y);
		setSize(width, height);
		m_menuBar = new JMenuBar();
		this.setJMenuBar(m_menuBar);
		// The toolbar must exist before loadMenu, which sets its visibility; calling loadMenu
		// first would fail on a null toolbar.
		m_toolBar = new JToolBar();
		loadMenu(m_menuBar);
		// plBody, m_statusBar, m_tpLeftDown and the listener maps are declared further down, but
		// as instance initializers they are already set when this body runs.
		buildGUI();
		this.setVisible(true);
		// JFrame passes WINDOW_CLOSING to its listeners before it applies EXIT_ON_CLOSE, so
		// onClose finishes saving before the process exits.
		this.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e) {
				onClose();
			}
		});
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * While the window is maximized, bounds and divider positions are not saved, so the stored
	 * values stay those of the normal window. Settings and the database connection are released in
	 * every case, so nothing may use them after this call.
	 */
	public void onClose() {
		Point p = getLocation();
		SystemSetting ss = Global.getSystemSetting();
		/* * do not write setting to file if window is maximized* */

		if (Frame.MAXIMIZED_BOTH != getExtendedState()) {
			ss.setSetting("config/MainFrame/x", String.valueOf(p.x));
			ss.setSetting("config/MainFrame/y", String.valueOf(p.y));
			ss.setSetting("config/MainFrame/width", String
					.valueOf(getWidth()));
			ss.setSetting("config/MainFrame/height", String
					.valueOf(getHeight()));
			ss.setSetting("config/MainFrame/leftWidth", String
					.valueOf(m_jspHor.getDividerLocation()));
			ss.setSetting("config/MainFrame/leftTopWidth", String.valueOf(m_jspVer
					.getDividerLocation()));
		}
		SystemSetting.dispose();
		DBOperator.closeDBConnection();
	}

	/**
	 * Right-hand body; add2MainBody puts components in its CENTER, so each later call takes that
	 * slot from the earlier component.
	 */
	JPanel plBody = new JPanel();

	private StatusBar m_statusBar = new StatusBar();
	private JTabbedPane m_tpLeftDown = new JTabbedPane();

	private void buildGUI() {
		SystemSetting ss = Global.getSystemSetting();
		this.getContentPane().setLayout(new BorderLayout());
		JPanel plTop = new JPanel();
		
		getContentPane().add(m_statusBar, BorderLayout.SOUTH);
		getContentPane().add(plTop, BorderLayout.NORTH);
		plTop.setLayout(new FlowLayout(FlowLayout.LEFT));
		plTop.add(m_toolBar, 0);
		
		m_jspHor.setDividerSize(iSplitDividerSize);
		// The default left column is 210 pixels wide and the left-top pane is 250 pixels high;
		// both are replaced by the values onClose saved.
		m_jspHor.setDividerLocation(ss.getIntValue("config/MainFrame/leftWidth", 210));
		this.getContentPane().add(m_jspHor, BorderLayout.CENTER);
		// left
		JPanel plLeft = new JPanel();
		// On a horizontal split the first add goes to the left side and the second to the right.
		m_jspHor.add(plLeft);
		m_jspHor.add(plBody);
		plBody.setLayout(new BorderLayout());

		plLeft.setLayout(new BorderLayout());
		m_jspVer.setDividerSize(iSplitDividerSize);
		m_jspVer.setDividerLocation(ss.getIntValue(
				"config/MainFrame/leftTopWidth", 250));
		plLeft.add(m_jspVer, BorderLayout.CENTER);
		JPanel plLeftTop = new JPanel();
		m_jspVer.add(plLeftTop);
		m_tpLeftTop = new JTabbedPane();
		m_tpLeftTop.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent event) {
				// The list view is cleared on every top tab change, before the lookup, even when
				// the new tab has no listener.
				Global.getFListViewOperator().clearData();
				int index = m_tpLeftTop.getSelectedIndex();
				if (-1 == index) return;
				// Lookup is by tab title, so two tabs with the same title share whichever listener
				// was registered last.
				String key = m_tpLeftTop.getTitleAt(index);
				FITSManagerTabbedPaneListener l = m_tpLeftTopListeners.get(key);
				if (l == null)
					return;
				l.tabbedPageShown(); 
			}
		});
		plLeftTop.setLayout(new BorderLayout());
		plLeftTop.add(m_tpLeftTop, BorderLayout.CENTER);
		JScrollPane plLeftDown = new JScrollPane();
		m_jspVer.add(plLeftDown);

		plLeftDown.getViewport().add(m_tpLeftDown);
		// Unlike the top pane, a change here does not clear the list view.
		m_tpLeftDown.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent event) {
				int index = m_tpLeftDown.getSelectedIndex();
				if (-1 == index) return;
				String key = m_tpLeftDown.getTitleAt(index);
				FITSManagerTabbedPaneListener l = m_tpLeftDownListeners.get(key);
				if (l == null)
					return;
				l.tabbedPageShown(); 
			}
		});

	}

	public void add2MainBody(Component c) {
		plBody.add(c, BorderLayout.CENTER);
	}

	public JToolBar getToolBar() {
		return m_toolBar;
	}

	public JPanel getStatusBar() {
		return m_statusBar;
	}

	private Map<String, FITSManagerTabbedPaneListener> m_tpLeftDownListeners = new HashMap<String, FITSManagerTabbedPaneListener>();

	public synchronized void add2LeftDownTabbedPane(Component c,
			String strTabbedName, FITSManagerTabbedPaneListener l) {
		m_tpLeftDown.add(strTabbedName, c);
		// keyed by tab title, as the change listener looks it up
		m_tpLeftDownListeners.put(strTabbedName, l);
	}

	public JTabbedPane getLeftDownTabbedPane() {
		return m_tpLeftDown;
	}

	public synchronized void removeLeftDownTabbedPane(Component c) {
		m_tpLeftDown.remove(c);
	}
	public void setSelectedLeftDownTabbedPane(Component c) {
		m_tpLeftDown.setSelectedComponent(c);
	}
	/**
	 * Returns the same bar that the constructor set; PluginsControler looks up its menus by
	 * position.
	 */
	public JMenuBar getJMenuBar() {
		return m_menuBar;
	}
	private Map<String, FITSManagerLeftTopTabbedPaneListener> m_tpLeftTopListeners = new HashMap<String, FITSManagerLeftTopTabbedPaneListener>();
	public synchronized void add2LeftTopTabbedPane(Component c,
			String strTabbedName, FITSManagerLeftTopTabbedPaneListener l) {
		m_tpLeftTop.add(strTabbedName, c);

		m_tpLeftTopListeners.put(strTabbedName, l);
	}
	public void setSelectedLeftTopTabbedPane(Component c) {
		m_tpLeftTop.setSelectedComponent(c);
	}
	public JTabbedPane getLeftTopTabbedPane() {
		return m_tpLeftTop;
	}
	public synchronized void removeLeftTopTabbedPane(Component c) {
		m_tpLeftTop.remove(c);
		// TODO: clear the TabChangedListener
	}
	/**
	 * Sends a WINDOW_CLOSING event through the frame's own event processing, so Exit follows the
	 * close button's path: onClose, then EXIT_ON_CLOSE.
	 */
	public void closeWindow(){
		this.processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}
	private void loadMenu(JMenuBar bar){
		GUILang gui = Global.getGUILang();
		// File menu
		JMenu menu = new JMenu(gui.getStringValue("lang/FITSManager/menu/file", "File"));
		JMenuItem item = new JMenuItem(gui.getStringValue("lang/FITSManager/menu/file/exit", "Exit"));
		item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				closeWindow();
			}

		});
		menu.addSeparator();
		menu.add(item);
		bar.add(menu);
		// View menu
		menu = new JMenu(gui.getStringValue("lang/FITSManager/menu/view", "View"));
		bar.add(menu);
		final JCheckBoxMenuItem jcmi = new JCheckBoxMenuItem(gui.getStringValue("lang/FITSManager/menu/view/viewToolbar", "ToolBar"));
		// Visibility is restored from settings here, and each checkbox writes its new state back
		// as "true" or "false" and applies it at once.
		if(Global.getSystemSetting().getBooleanValue("config/system/viewToolbar", true))
		{
			jcmi.setSelected(true);
			m_toolBar.setVisible(true);
		}else
		{
			jcmi.setSelected(false);
			m_toolBar.setVisible(false);
		}
		menu.add(jcmi);
		jcmi.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				if(jcmi.isSelected())
				{
					Global.getSystemSetting().setSetting("config/system/viewToolbar",
							"true");
					m_toolBar.setVisible(true);
				}else
				{
					Global.getSystemSetting().setSetting("config/system/viewToolbar",
							"false");
					m_toolBar.setVisible(false);
				}
			}
			
		});
		final JCheckBoxMenuItem jcmi2 = new JCheckBoxMenuItem(gui.getStringValue("lang/FITSManager/menu/view/viewStatusbar", "Status Bar"));
		if(Global.getSystemSetting().getBooleanValue("config/system/viewStatusbar", true))
		{
			jcmi2.setSelected(true);
			m_statusBar.setVisible(true);
		}else
		{
			jcmi2.setSelected(false);
			m_statusBar.setVisible(false);
		}
		menu.add(jcmi2);
		jcmi2.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				if(jcmi2.isSelected())
				{
					Global.getSystemSetting().setSetting("config/system/viewStatusbar",
							"true");
					m_statusBar.setVisible(true);
				}else
				{
					Global.getSystemSetting().setSetting("config/system/viewStatusbar",
							"false");
					m_statusBar.setVisible(false);
				}
			}
			
		});
		// Option menu 
		menu = new JMenu(gui.getStringValue("lang/FITSManager/menu/option", "Option"));
		bar.add(menu);
		JMenu jm = new JMenu(gui.getStringValue("lang/FITSManager/menu/option/lang", "Language"));
		menu.add(jm);
		ButtonGroup group = new ButtonGroup();
		// One radio item per entry of strGUILanguages, in that order; the ButtonGroup keeps at
		// most one selected.
		for(int i=0;i<gui.strGUILanguages.length;i++)
		{
			final JRadioButtonMenuItem ri = new JRadioButtonMenuItem(gui.strGUILanguages[i]);
			jm.add(ri);
			group.add(ri);
			// Each item gets its own listener, which receives the item's text as the action
			// command.
			ri.addActionListener(new MenuOptionLanguageActionListener());
			if(gui.strGUILanguages[i] == gui.strGUILanguageName)
				ri.setSelected(true);
			
		}
		item = new JMenuItem(gui.getStringValue("lang/FITSManager/menu/option/configuration", "Configuration"));
		menu.add(item);
		item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				Global.getConfigurationDialog().setLocationRelativeTo(MainFrame.this);
				Global.getConfigurationDialog().setVisible(true);
			}

		});
		// About menu
		menu = new JMenu(gui.getStringValue("lang/FITSManager/menu/about", "About"));
		bar.add(menu);
		item = new JMenuItem(gui.getStringValue("lang/FITSManager/menu/about/aboutfm", "About FITS Manager"));
		menu.add(item);
		item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The dialog is placed 200 pixels right of and below the main frame, so a frame at
				// (300,200) puts it at (500,400). getLocation returns a new Point, so changing it
				// does not move the frame.
				AboutDialog dlg = new AboutDialog();
				Point p = Global.getMainFrame().getLocation();
				p.x+=200;
				p.y+=200;
				dlg.setLocation(p);
				dlg.setVisible(true);
			}

		});
	}
	public void setTitle(String str) {
		// A null title is ignored and the current one stays; otherwise "a.fits" becomes "a.fits -
		// FITS Manager" with the default name.
		if(str==null)return;
		super.setTitle(str + " - " + Global.getGUILang().getStringValue("lang/FITSManager", "FITS Manager"));
	}
}
