/*
 * Adds SAMP messaging to the main application window: an in-process hub, a client registration,
 * and menus for sending selected files to other SAMP applications. One instance is created lazily.
 * It inserts a "SAMP" submenu into the file list's popup and another into the menu bar's first
 * menu, hooks window closing, and adds a configuration page. If the autoConnectHub setting is on
 * (default true), it also starts a hub and connects. Connection state lives in static fields, and
 * m_sampConn is null whenever disconnected. Each time the popup opens it is rebuilt from the hub's
 * current client list. dispose reverses what the constructor inserted, closes the connection and
 * stops the hub.
 */
package org.JalroRex.FITSManager.SAMP;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.MainFrame.ConfigurationListener;
import org.JalroRex.FITSManager.SystemSetting;
import org.JalroRex.FITSManager.Util.FITSUtil;
import org.JalroRex.FITSManager.Util.VOTableUtil;
import org.astrogrid.samp.Message;
import org.astrogrid.samp.Metadata;
import org.astrogrid.samp.Subscriptions;
import org.astrogrid.samp.client.ClientProfile;
import org.astrogrid.samp.client.HubConnection;
import org.astrogrid.samp.client.SampException;
import org.astrogrid.samp.gui.MessageTrackerHubConnector;
import org.astrogrid.samp.httpd.UtilServer;
import org.astrogrid.samp.hub.Hub;
import org.astrogrid.samp.hub.HubServiceMode;
import org.astrogrid.samp.xmlrpc.StandardClientProfile;

public class SAMPOperator {
	/**
	 * Live registration with a hub. Null means disconnected: every send method returns early then,
	 * and the popup shows "Connect" instead of "Disconnect".
	 */
	private static HubConnection m_sampConn = null;
	/**
	 * Connector that supplies the toolbar client box and the viewer's monitor panels. A new one is
	 * made on each connect attempt, and it is cleared when the connection closes.
	 */
	private static MessageTrackerHubConnector m_MTSampConn = null;
	private static JMenu m_popupMenu = null,
						m_fileMenu = null;
	
	/**
	 * Assigned inside the constructor itself, so getSAMPOperator can return it right after `new`.
	 * dispose resets it to null.
	 */
	public static SAMPOperator instance = null;
	
	/**
	 * Hub started by this class, or null if none was started here, even when another program's hub
	 * is running. The file menu's Start/Stop toggle reads it.
	 */
	private static Hub m_HubRunner = null;
	
	/**
	 * Probes for any answering hub, not only one started here, by registering a throwaway client
	 * through the standard profile and unregistering it at once. A failed register leaves hc null,
	 * and that or a failed unregister gives false.
	 */
	public static boolean isHubRunning()  {
		ClientProfile profile = StandardClientProfile.getInstance();
		HubConnection hc = null;
		try {
			hc = profile.register();
		} catch (SampException e) {
		}
		if (hc == null)
			return false;
		try {
			hc.unregister();
		} catch (SampException e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Starts a hub with no window of its own. If runHub throws IOException, m_HubRunner stays
	 * null, so the file menu keeps offering "Start Hub".
	 */
	public void startHub() {
		try {
			StandardClientProfile.getInstance();
			// remove a stale lock file before starting a new hub
			try {
				// The lock file lives at the standard profile's default lock URL; a leftover one
				// from an earlier run would make new clients look for a hub that no longer exists.
				// The lock of a hub that answers, another program's, stays.
				File f = new File(StandardClientProfile.getDefaultLockUrl().toURI().getPath());
				if (f.exists() && !isHubRunning())
					f.delete();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			m_HubRunner = Hub.runHub(HubServiceMode.NO_GUI);
		} catch (IOException e) {
			e.printStackTrace();
			m_HubRunner = null;
		}
	}
	
	/**
	 * Does nothing when no hub was started here. Clearing the field afterwards lets a later
	 * startHub run again.
	 */
	public static void stopHub() {
		if (m_HubRunner == null)
			return;
		m_HubRunner.shutdown();
		m_HubRunner = null;
	}
	
	/**
	 * Creates the single instance only if none exists, so a second call while running adds no
	 * duplicate menus.
	 */
	public static void initialize() {
		if (instance == null)
			getSAMPOperator();
	}

	private SAMPOperator() {
		instance = this;
		
		// Menus are built before the optional auto-connect below, so they exist whatever the
		// outcome of connecting.
		getSAMPPopupMenu();	
		getSAMPFileMenu();
		
		Global.getMainFrame().addWindowListener(new WindowListener() {

			public void windowActivated(WindowEvent arg0) {}

			public void windowClosed(WindowEvent e) {}

			// Closing the main window unregisters before the hub stops, so the unregister call
			// still reaches a live hub.
			public void windowClosing(WindowEvent e) {
				closeSAMPConnection();
				stopHub();
			}

			public void windowDeactivated(WindowEvent e) {}

			public void windowDeiconified(WindowEvent e) {}

			public void windowIconified(WindowEvent e) {}

			public void windowOpened(WindowEvent e) {}});
		
		// Read only here, when the instance is built. Toggling the checkbox on the configuration
		// page changes only the next start.
		if (Global.getSystemSetting().getBooleanValue("config/samp/autoConnectHub", true)) {
			startHub();
			getSAMPConnection();
		}
		
		Global.getConfigurationDialog().addConfiguration(new ConfigurationListener() {
			
			DefaultMutableTreeNode treenode = new DefaultMutableTreeNode("SAMP");
			
			public MutableTreeNode getConfigurationNode() {
				return treenode;
			}

			// Builds a fresh panel for each selection. The checkbox starts from the stored setting
			// and writes "true" or "false" back immediately on every toggle.
			public JComponent getConfigurationView(TreeSelectionEvent e) {
				JPanel pane = new JPanel();
				JTextPane jtp = new JTextPane();
				jtp.setEditable(false);
				jtp.setText(Global.getGUILang().getStringValue("lang/samp/description", "This is about SAMP plug-in."));
				pane.setLayout(new BorderLayout());
				pane.add(jtp, BorderLayout.NORTH);
				
				JCheckBox jcb = new JCheckBox(Global.getGUILang().getStringValue("lang/samp/autoConnHub", "Auto Connect to Hub"));
				pane.add(jcb);
				if (Global.getSystemSetting().getBooleanValue("config/samp/autoConnectHub", true)) 
					jcb.setSelected(true);
				else
					jcb.setSelected(false);
				
				jcb.addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
						JCheckBox cb = (JCheckBox)e.getSource();
						if (cb == null)
							return;
						if (cb.isSelected())
							Global.getSystemSetting().setSetting("config/samp/autoConnectHub", "true");
						else
							Global.getSystemSetting().setSetting("config/samp/autoConnectHub", "false");
					}});
					
				return pane;
			}

		});
	}

	public static void dispose() {
		if (instance == null)
			return;
		
		// getSAMPOperator returns the existing instance here, because instance was checked
		// non-null above.
		getSAMPOperator().closeSAMPConnection();
		// Removes both submenus from the same containers they were inserted into at construction.
		Global.getFListViewOperator().getPopupMenu().remove(m_popupMenu);
		Global.getMainFrame().getJMenuBar().getMenu(0).remove(m_fileMenu);
		// Nulling them lets a later initialize build and insert new menus, since both getters only
		// create a menu while the field is null.
		m_popupMenu = m_fileMenu = null;
		
		stopHub();
		
		instance = null;
	}
	
	public static SAMPOperator getSAMPOperator() {
		if (instance == null)
			new SAMPOperator();
		return instance;
	}

	/**
	 * Creates the popup submenu once. Its content is left empty here and rebuilt on every opening
	 * through the listener below.
	 */
	private JMenu getSAMPPopupMenu() {
		if (m_popupMenu == null) {
			m_popupMenu = new JMenu();
			m_popupMenu.setText("SAMP");
			
			Global.getFListViewOperator().insertIntoPopupMenu(m_popupMenu);
			
			m_popupMenu.addMenuListener(new MenuListener() {

				public void menuCanceled(MenuEvent e) {}

				public void menuDeselected(MenuEvent e) {}

				public void menuSelected(MenuEvent e) {
					updateSampPopupMenu(getSAMPClients());
				}});
		}
		return m_popupMenu;
	}
	
	/**
	 * One frame reused for each "View SAMP Info." click. closeSAMPConnection hides it.
	 */
	JFrame m_sampViewer = new JFrame();

	/**
	 * Rebuilds the popup from scratch. When disconnected, it shows only "Connect". When connected,
	 * it shows the viewer item and "Disconnect", then, if the client list came back, a separator,
	 * "Broadcast", another separator and one item per client. For example, connected with two
	 * clients listed it shows viewer, Disconnect, separator, Broadcast, separator, client A,
	 * client B.
	 */
	private void updateSampPopupMenu(SAMPClientInfo[] sampClients) {
		JMenu menu = getSAMPPopupMenu();
		menu.removeAll();
		
		JMenuItem ci = new JMenuItem();
		final GUILang gui = Global.getGUILang();
		if (m_sampConn == null){
			ci.setText(gui.getStringValue("lang/samp/connect", "Connect"));
			ci.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					getSAMPConnection();
				}
			});
		} else {
			ci.setText(gui.getStringValue("lang/samp/disconnect", "Disconnect"));
			ci.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					closeSAMPConnection();
				}
			});
			m_SAMPViewerJMenuItem.setText(gui.getStringValue("lang/samp/viewsamp", "View SAMP Info."));
			// This item is a field reused on every rebuild, so the listener of the opening before
			// is taken off first.
			for (ActionListener l : m_SAMPViewerJMenuItem.getActionListeners())
				m_SAMPViewerJMenuItem.removeActionListener(l);
			m_SAMPViewerJMenuItem.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent arg0) {
					if (m_MTSampConn == null)
						return;
					// Clearing first keeps repeated clicks from stacking several tab panes into
					// the reused frame.
					m_sampViewer.getContentPane().removeAll();
					m_sampViewer.setTitle(gui.getStringValue("lang/samp/sampviewer", "SAMP Viewer"));
					JTabbedPane jtp = new JTabbedPane();
					m_sampViewer.getContentPane().setLayout(new BorderLayout());
					m_sampViewer.getContentPane().add(jtp, BorderLayout.CENTER);
					jtp.add(gui.getStringValue("lang/samp/hubmonitor", "Hub Monitor"), m_MTSampConn.createMonitorPanel());
					jtp.add(gui.getStringValue("lang/samp/clientbox", "Client Box"), m_MTSampConn.createClientBox(true, 40));
					// A fixed 550x430 window offset 200 right and 100 down from the main frame's
					// top-left corner, e.g. a frame at (100, 50) puts the viewer at (300, 150).
					m_sampViewer.setSize(550, 430);
					Point p = Global.getMainFrame().getLocation();
					p.x += 200;
					p.y += 100;
					m_sampViewer.setLocation(p);
					m_sampViewer.setVisible(true);
				}
			});
			menu.add(m_SAMPViewerJMenuItem);
		}
		menu.add(ci);
		// A null list means disconnected or a hub query failed, so no send items are offered.
		if (sampClients == null)
			return;
		
		menu.addSeparator();
		JMenuItem e = new JMenuItem(gui.getStringValue("lang/samp/broadcast", "Broadcast"));
		e.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Reads the file selection at click time, not when the menu was built.
				SAMPBroadcast(Global.getFListViewOperator().getSelectedFiles());
			}
		});
		menu.add(e);
		
		menu.addSeparator();
		
		for (final SAMPClientInfo info : sampClients) {
			e = new JMenuItem(info.name);
			e.setIcon(info.logo);
			// Clients whose name matches this string, compared case-insensitively, are sent FITS
			// images through SAMPNotifyDS9. Every other client gets table-load messages through
			// SAMPNotify.
			if ("SAOImage DS9".equalsIgnoreCase(info.name))
				e.addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
						SAMPNotifyDS9(info.id, Global.getFListViewOperator().getSelectedFiles());
					}
				});
			else
				e.addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
						SAMPNotify(info.id, Global.getFListViewOperator().getSelectedFiles());
					}
				});
			menu.add(e);
		}
	}

	/**
	 * Asks the hub for the registered client IDs, then for each one's metadata, and returns the
	 * array in the hub's order. A SampException at any step discards the whole list and returns
	 * null. The icon is loaded from the path part of the client's icon URL, read as a local file
	 * name.
	 */
	public SAMPClientInfo[] getSAMPClients() {
		if (m_sampConn == null)
			return null;
		HubConnection hbc = m_sampConn;
		try {
			String[] ids = hbc.getRegisteredClients();
			int len = ids.length;
			SAMPClientInfo[] infos = new SAMPClientInfo[len];
			for (int i = 0; i < len; i++) {
				SAMPClientInfo info = new SAMPClientInfo();
				info.id = ids[i];
				Metadata md = hbc.getMetadata(ids[i]);
				info.name = md.getName();
				if (md.getIconUrl() != null)
					info.logo = new ImageIcon(md.getIconUrl().getPath());
				infos[i] = info;
			}
			return infos;
		} catch (SampException e) {
			return null;
		}
	}
	
	/**
	 * Single item reused across popup rebuilds, which is why its old listeners are removed before
	 * a new one is added.
	 */
	JMenuItem m_SAMPViewerJMenuItem = new JMenuItem();

	private JMenu getSAMPFileMenu() {
		if (m_fileMenu == null) {
			m_fileMenu = new JMenu();
			m_fileMenu.setText("SAMP");
			
			// Inserted as the first entry of the menu bar's first menu. dispose removes it from
			// the same menu.
			Global.getMainFrame().getJMenuBar().getMenu(0).insert(m_fileMenu, 0);
			
			m_fileMenu.addMenuListener(new MenuListener() {

				public void menuCanceled(MenuEvent e) {}

				public void menuDeselected(MenuEvent e) {}

				public void menuSelected(MenuEvent e) {
					// Refreshes the hub item's label each time the menu opens, because the hub can
					// be started or stopped elsewhere.
					updateSampFileMenu();
				}});
		}
		
		// Toggles the hub. With no hub started here, it starts one and then connects. Otherwise it
		// disconnects first, so the unregister reaches the hub before it shuts down.
		m_SAMPHubJMenuItem.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				if (m_HubRunner == null) {
					startHub();
					getSAMPConnection();
				} else {
					closeSAMPConnection();
					stopHub();
				}
			}
		});
		m_fileMenu.add(m_SAMPHubJMenuItem);
		
		return m_fileMenu;
	}
	
	JMenuItem m_SAMPHubJMenuItem = new JMenuItem();
	
	private void updateSampFileMenu() {
		if (m_HubRunner == null) 
			m_SAMPHubJMenuItem.setText(Global.getGUILang().getStringValue("lang/samp/starthub", "Start Hub"));
		else
			m_SAMPHubJMenuItem.setText(Global.getGUILang().getStringValue("lang/samp/stophub", "Stop Hub"));
	}
	
	/**
	 * Toolbar widget of the current connector, kept so closeSAMPConnection can remove it.
	 */
	JComponent m_clientBox = null;

	/**
	 * Returns the existing connection if there is one. Otherwise it builds a new connector,
	 * declares this application's metadata and subscriptions, and tries to register. On failure it
	 * shows a warning and returns null, so callers must handle null.
	 */
	public HubConnection getSAMPConnection() {
		if (m_sampConn == null) {
			ClientProfile profile = StandardClientProfile.getInstance();
			
			m_MTSampConn = new MessageTrackerHubConnector(profile);
			JToolBar bar = Global.getMainFrame().getToolBar();
			// Added to the toolbar before the connection is tried, and taken away if connecting
			// fails.
			m_clientBox = m_MTSampConn.createClientBox(false, 30);
			bar.add(m_clientBox);
			bar.updateUI();
			
			Metadata meta = new Metadata();
			SystemSetting ss = Global.getSystemSetting();
			meta.setName(ss.getStringValue("config/SAMP/name", "FITS Manager SAMP MessageViewer"));
			meta.setDescriptionText(ss.getStringValue("config/SAMP/descriptionText", "Manage FITS Files."));
			meta.setDescriptionHtml(ss.getStringValue("config/SAMP/descriptionHtml", "Manage FITS Files."));
			// Relative paths resolve against the working directory. UtilServer publishes the file
			// at a URL that other clients can fetch. If that fails, the icon URL is left empty.
			File f = new File(ss.getStringValue("config/SAMP/iconUrl", "./icon/logo.png"));
			String path = "";
			try {
				path = UtilServer.getInstance().exportFile(f).toString();
			} catch (IOException e1) {
				e1.printStackTrace();
				path = "";
			}
			meta.setIconUrl(path);
			meta.put("From", "Example Observatory Group.");
			meta.put("Author", "Jane Doe");
			meta.put("e-mail", "author@mail.example");
			
			// Metadata and subscriptions are declared on the connector before getConnection, so
			// they apply to the registration it makes.
			m_MTSampConn.declareMetadata(meta);
			Subscriptions sp = new Subscriptions();
			// Only ping and hub administrative MTypes are subscribed, so this client is never
			// offered table.load or image.load messages.
			sp.addMType("samp.app.ping");
			sp.addMType("samp.hub.disconnect");
			sp.addMType("samp.hub.event.metadata");
			sp.addMType("samp.hub.event.register");
			sp.addMType("samp.hub.event.shutdown");
			sp.addMType("samp.hub.event.subscriptions");
			sp.addMType("samp.hub.event.unregister");
			m_MTSampConn.declareSubscriptions(sp);
			try {
				// If no hub answers, m_sampConn stays null, whether or not an exception is thrown.
				m_sampConn = m_MTSampConn.getConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (m_sampConn == null) {
				bar.remove(m_clientBox);
				bar.updateUI();
				GUILang gui = Global.getGUILang();
				JOptionPane.showMessageDialog(null, 
						gui.getStringValue("lang/samp/cannotConnSAMPHub", "Can't connect to any SAMP Hub."),
						gui.getStringValue("lang/common/info/warning", "Warnning"), JOptionPane.WARNING_MESSAGE);
			}
		}
		return m_sampConn;
	}
	
	/**
	 * Hides the viewer even when already disconnected. An unregister failure is only printed, and
	 * the fields are cleared anyway, so state always reads disconnected afterwards.
	 */
	public void closeSAMPConnection() {
		if (m_sampViewer.isVisible())
			m_sampViewer.setVisible(false);
		if (m_sampConn == null)
			return;
		try {
			m_sampConn.unregister();
		} catch (SampException e) {
			e.printStackTrace();
		}
		m_MTSampConn = null;
		m_sampConn = null;
		if (m_clientBox != null) {
			JToolBar bar = Global.getMainFrame().getToolBar();
			bar.remove(m_clientBox);
			bar.updateUI();
		}
	}

	/**
	 * For each selected file, FITS is tested before VOTable, so a file passing both goes as
	 * table.load.fits. Files matching neither are skipped. Each file goes out as its own
	 * notification to all subscribed clients, and a failure on one does not stop the rest. For
	 * example, [a.fits, notes.txt, b.vot] sends two messages. An empty array sends nothing.
	 */
	public void SAMPBroadcast(File[] fs) {
		if (m_sampConn == null)
			return;
		HubConnection conn = m_sampConn;
		Message m = null;
		String path = "";
		for (File f : fs) {
			if (FITSUtil.isFITSFile(f)) 
				m = new Message("table.load.fits");
			else if (VOTableUtil.isVOTable(f))
				m = new Message("table.load.votable");
			else
				continue;
			try {
				// The file is exported through UtilServer so receivers get a URL they can fetch.
				// That same URL also serves as the table-id.
				path = UtilServer.getInstance().exportFile(f).toString();
			} catch (IOException e) {
				// On export failure the message is still sent, with empty url and table-id.
				path = "";
			}
			m.addParam("url", path);
			m.addParam("name", f.getName());
			m.addParam("table-id", path);
			try {
				conn.notifyAll(m);
			} catch (SampException e) {
			}
		}

	}
	
	/**
	 * Sends only FITS files, as image.load.fits, to the single client id. Unlike the table
	 * senders, it passes a file: URL built from the local path rather than an exported one, and
	 * uses it as both image-id and url.
	 */
	public void SAMPNotifyDS9(String id, File[] fs) {
		if (m_sampConn == null)
			return;
		HubConnection conn = m_sampConn;
		Message m = null;
		String path = "";
		for (File f : fs) {
			if (FITSUtil.isFITSFile(f)) 
				m = new Message("image.load.fits");
			else 
				continue;
			try {
				path = f.toURL().toString();
			} catch (MalformedURLException e) {
				path = "";
			}
			m.addParam("image-id", path);
			m.addParam("url", path);
			m.addParam("name", f.getName());
			try {
				conn.notify(id, m);
			} catch (SampException e) {
			}
		}

	}

	/**
	 * Same message building as SAMPBroadcast, but each message goes only to the client id. Send
	 * errors are swallowed per file.
	 */
	public void SAMPNotify(String id, File[] fs) {
		if (m_sampConn == null)
			return;
		HubConnection conn = m_sampConn;
		Message m = null;
		String path = "";
		for (File f : fs) {
			if (FITSUtil.isFITSFile(f)) 
				m = new Message("table.load.fits");
			else if (VOTableUtil.isVOTable(f))
				m = new Message("table.load.votable");
			else
				continue;
			try {
				path = UtilServer.getInstance().exportFile(f).toString();
			} catch (IOException e) {
				path = "";
			}
			m.addParam("url", path);
			m.addParam("name", f.getName());
			m.addParam("table-id", path);
			try {
				conn.notify(id, m);
			} catch (SampException e) {
			}
		}

	}
	
	
}
