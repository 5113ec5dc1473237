/*
 * Adds an update entry and an info entry to the main frame's fourth menu, plus a page in the
 * configuration dialog. Choosing the update entry runs checkUpdate: it records the modification
 * times of files in ./plugins, downloads update.xml from the configured remote path into
 * ./updatetmp, and treatePlugin turns each newer entry into a PluginFile in m_updateFiles.
 * doUpdate then downloads the replacement files, asks for confirmation, closes the main window,
 * and stops and uninstalls bundles, with FITSManager last. It then replaces, merges or removes the
 * files, starts Update2.jar in a new JVM and exits. m_plugins and m_updateFiles carry state from
 * checkUpdate to doUpdate, so doUpdate depends on a check having filled them first.
 */
package org.JalroRex.FITSManager.update;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.MainFrame.ConfigurationListener;
import org.JalroRex.FITSManager.MainFrame.MainFrame;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

/**
 * The frame serves as the parent of the dialogs shown in doUpdate.
 */
public class Update extends JFrame
{
	private static final long	serialVersionUID		= 95119631183026823L;
	
	JMenuItem	m_jmiUpdate				= new JMenuItem();
	JMenuItem	m_jmiMore				= new JMenuItem("More Update");
	/**
	 * Kept so doUpdate can list and stop the framework's bundles.
	 */
	BundleContext m_context				= null;

	/**
	 * Activator.start creates this object; removeMenuItems undoes the menu part when the bundle
	 * stops.
	 */
	public Update(BundleContext context){
		
		m_context = context;
		
		GUILang lang = Global.getGUILang();
		m_jmiUpdate.setText(lang.getStringValue("lang/update/menu", "Update"));
		
		// Menu index 3 is also used in removeMenuItems, so both must change together.
		Global.getMainFrame().getJMenuBar().getMenu(3).add(m_jmiUpdate);
		m_jmiUpdate.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Runs on the Swing event thread, so the downloads and dialogs block the UI until
				// they finish.
				checkUpdate();
			}
		});

		m_jmiMore.setText(lang.getStringValue("lang/update/moreinfo", "More Info"));
		Global.getMainFrame().getJMenuBar().getMenu(3).add(m_jmiMore);
		m_jmiMore.addActionListener(new ActionListener(){

			@SuppressWarnings("deprecation")
			@Override
			public void actionPerformed(ActionEvent e)
			{
				//打开浏览器
				String strSys = System.getProperty("os.name").toLowerCase();
				
				String strCMD = "";
				Runtime rt = Runtime.getRuntime();
		        String strURL = "http://updates.example";
		        // Windows matches anywhere in the name, Linux only at its start; any other system
		        // gets a dialog instead and strCMD stays empty.
		        if(-1 != strSys.indexOf("windows")){
		        	strCMD = "explorer " + strURL;
		        }
		        else if(strSys.indexOf("linux") == 0){
		        	strCMD = "firefox " + strURL;
		        }
		        else{
		        	JOptionPane.showMessageDialog(Global.getMainFrame(), "View " + strURL);
		        }
		        
				
		        try
				{
					// An empty command means the dialog branch was taken, so nothing is executed.
					if(strCMD.length() > 1){
						rt.exec(strCMD);
					}
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
				
			}
		});

		// Adds an update node to the configuration tree whose view is a read-only description.
		Global.getConfigurationDialog().addConfiguration(new ConfigurationListener(){

			DefaultMutableTreeNode treenode = new DefaultMutableTreeNode("update");
			
			{
				String str = Global.getGUILang().getStringValue("lang/update", "Update");
				
				treenode.setUserObject(str);
			}
			
			@Override
			public MutableTreeNode getConfigurationNode()
			{
				return treenode;
			}

			@Override
			public JComponent getConfigurationView(TreeSelectionEvent e)
			{
				// A new panel is built on every selection.
				JPanel pane = new JPanel();
				String str = 
					Global.getGUILang().getStringValue("lang/update/description", "This is about Update Plug-in.");
				JTextPane jtp = new JTextPane();
				jtp.setEditable(false);
				jtp.setText(str);
				pane.setLayout(new BorderLayout());
				pane.add(jtp, BorderLayout.NORTH);
				
				return pane;
			}
			
		});
		
	}

	public void removeMenuItems()
	{
		Global.getMainFrame().getJMenuBar().getMenu(3).remove(m_jmiUpdate);
		Global.getMainFrame().getJMenuBar().getMenu(3).remove(m_jmiMore);
	}

	/**
	 * plugin information record time from local file timestamp
	 */
	Map<String, Long>	m_plugins	= new HashMap<String, Long>();

	/**
	 * Downloads land here under the same relative path as their target; doUpdate later moves them
	 * into place.
	 */
	private final String m_updateTmpPath = "./updatetmp/";
	/**
	 * Filled by treatePlugin during checkUpdate and read by doUpdate.
	 */
	List<PluginFile>	m_updateFiles	= new ArrayList<PluginFile>();

	/**
	 * check the update information
	 */
	void checkUpdate()
	{
		// Clears the previous result so a repeated check starts from an empty list.
		m_updateFiles.clear();
		// Keys are bare file names, matched later against each plugin's jarfile attribute; the
		// true flag hides hidden files.
		File[] fs = FileSystemView.getFileSystemView().getFiles(new File("./plugins/"), true);

		for (File f : fs)
		{
			m_plugins.put(f.getName(), Long.valueOf(f.lastModified()));
		}

		URL url = null;
		String remotepath = Global.getSystemSetting().
			getStringValue("config/update/remotepath", "http://updates.example/app/");
		
		try
		{
			url = new URL(remotepath + "update.xml");
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}

		File tmppath = new File(m_updateTmpPath);
		// The temp folder must exist before the first download writes into it.
		if (!tmppath.exists())
			tmppath.mkdirs();

		String savepath = m_updateTmpPath + "update.xml";
		// downloadFile has already shown the error dialog, so the check just ends.
		if (!downloadFile(url, savepath))
			return;
		

		File f = new File(savepath);

		SAXBuilder builder = new SAXBuilder();
		// 下载的文件不解析外部实体
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try
		{
			doc = builder.build(f);
		}
		catch (JDOMException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Done in finally so any parse failure shows the failure dialog and returns before doc
			// is used.
			if (doc == null)
			{
				showFailed();
				return;
			}
		}

		Element root = doc.getRootElement();
		List<Element> list = root.getChildren();
		// Each child of the root describes one plugin.
		if (list == null)
		{
			showFailed();
			return;
		}

		for (Element e : list)
		{
			treatePlugin(e);
		}
		
		// 如果没有任何更新则提示后返回
		if (m_updateFiles.size() < 1){
			
			// Reached when every listed plugin was current or not present in ./plugins.
			String strInfo = Global.getGUILang().getStringValue("lang/update/noupdate", "No Update.");
			JOptionPane.showMessageDialog(Global.getMainFrame(), strInfo);
			return;
		}
		
		doUpdate();
	}

	/**
	 * 处理一个插件的更新
	 * 
	 * @param pe
	 */
	private void treatePlugin(Element pe)
	{

		// A plugin element carries timestamp and jarfile attributes and file children with name,
		// timestamp and operation.
		List<Element> list = pe.getChildren("file");

		long timeStamp = 0;
		String fileName = "";

		// The timestamp must be a decimal long; otherwise Long.valueOf throws
		// NumberFormatException out of checkUpdate.
		timeStamp = Long.valueOf(pe.getAttributeValue("timestamp"));
		fileName = pe.getAttributeValue("jarfile");

		// Plugins whose jar is absent from ./plugins are ignored, so updates only touch installed
		// plugins.
		if (!m_plugins.containsKey(fileName))
			return;

		long tm2 = m_plugins.get(fileName).longValue();

		// Example: local jar time 1200 and remote 1000 skip the plugin; remote 1500 lets its files
		// be examined.
		if (timeStamp <= tm2)
			return;

		for (Element e : list)
		{
			PluginFile pf = new PluginFile();
			pf.name = e.getAttributeValue("name");
			// Names that resolve outside the working directory, or to the directory itself, are
			// dropped before any file operation.
			if (!isInsideWorkDir(pf.name))
				continue;
			File f = new File(pf.name);
			pf.timestamp = Long.valueOf(e.getAttributeValue("timestamp"));

			String op = e.getAttributeValue("operation");
			if ("replace".equals(op))
			{
				// A missing local file has lastModified 0, so it is fetched whenever the listed
				// timestamp is positive.
				if (f.lastModified() >= pf.timestamp)
					continue;
				else
					pf.operation = 1;
			}
			else if ("merge".equals(op))
			{
				// Merge entries compare against the plugin jar's time, not the target file's.
				if (tm2 >= pf.timestamp)
					continue;
				else
					pf.operation = 2;
			}
			else if ("remove".equals(op))
			{
				pf.operation = 3;
			}
			else
			{
				// Unknown operations are still queued with code 0, which doUpdate leaves alone.
				pf.operation = 0;
			}

			if (2 == pf.operation)
			{
				// 载入需要合并的内容
				List<Element> ls2 = e.getChildren();
				for (Element e2 : ls2)
				{
					long tm3 = Long.valueOf(e2.getAttributeValue("timestamp"));
					// Example: jar time 1200 with items at 1100 and 1300 keeps only the 1300 item.
					if (tm3 <= tm2)
						continue;

					pf.content.add(e2);
				}
			}

			m_updateFiles.add(pf);
		}
	}

	/**
	 * Both paths are made canonical first, so .. segments and symlinks are resolved before the
	 * prefix test; plugins/a.jar passes, ../x and . fail.
	 */
	private static boolean isInsideWorkDir(String name)
	{
		if (name == null)
			return false;
		try
		{
			File base = new File(".").getCanonicalFile();
			File target = new File(name).getCanonicalFile();
			// Path.startsWith compares whole name components, so a sibling folder sharing a name
			// prefix does not match.
			return !target.equals(base) && target.toPath().startsWith(base.toPath());
		}
		catch (IOException e)
		{
			// A name that cannot be resolved is rejected.
			return false;
		}
	}

	/**
	 * Step order: download, confirm, shut down bundles, change files, relaunch, exit.
	 */
	void doUpdate()
	{
		// 下载所有需要更新的文件
		String remotepath = 
			Global.getSystemSetting().getStringValue("config/update/remotepath", "http://updates.example/app/");
		for (PluginFile f : m_updateFiles)
		{
			// Only replace entries need a download; merge content comes from the descriptor and
			// remove needs nothing.
			if (1 == f.operation)
			{
				URL url = null;
				try
				{
					url = new URL(remotepath + f.name);
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
				}

				// A file that cannot be downloaded stops the update before anything is replaced.
				if (!downloadFile(url, m_updateTmpPath + f.name))
					return;
			}
		}

		//询问用户是否继续？
		String strInfo = Global.getGUILang().getStringValue("lang/update/startupdate", "Start Update Process.");
		// Any answer other than OK (0), including closing the dialog, cancels and leaves the
		// downloads in the temp folder.
		if(JOptionPane.showConfirmDialog(this, strInfo, "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE) != 0){
			return;
		}
		String strRestartInfo = Global.getGUILang().getStringValue("lang/update/restart", "You should restart your FITS Manager.");
		
		//剩余步骤（本插件除外)：
		//一、关闭全部单元,模拟关闭主窗口
		MainFrame mf = Global.getMainFrame();
		// With DISPOSE_ON_CLOSE, closing the window disposes the frame instead of ending the
		// process.
		mf.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		mf.closeWindow();
		//二、停止并卸载所有bundle(除了osgi等联网bundle)
		Bundle[] bs = m_context.getBundles();
		for(Bundle b : bs){
			
			// The framework, this bundle and FITSManager are skipped here; FITSManager is handled
			// in the next loop.
			if(PluginsModules.isPluginsNotShutdown(b)){
				continue;
			}
			
			//停止
			try
			{
				// Failures are printed and the loop goes on, so one bundle cannot stop the rest.
				b.stop();
			}
			catch (BundleException e)
			{
				e.printStackTrace();
			}
			//卸载
			try
			{
				b.uninstall();
			}
			catch (BundleException e)
			{
				e.printStackTrace();
			}
		}
		// Fetched again so the list no longer holds the bundles uninstalled above.
		bs = m_context.getBundles();
		//二点五、单独停止并卸载FITSManager bundle
		for(Bundle b : bs){
			if(!b.getSymbolicName().equals("FITSManager")){
				continue;
			}
			
			try
			{
				b.stop();
			}
			catch (BundleException e)
			{
				e.printStackTrace();
			}
			//卸载
			try
			{
				b.uninstall();
			}
			catch (BundleException e)
			{
				e.printStackTrace();
			}
		}
		//三、文件覆盖、合并或删除
		for(PluginFile f : m_updateFiles){
			// Runs only after every other bundle except the framework and this one has been
			// stopped and uninstalled.
			switch(f.operation){
			case 1:{
				File nf = new File(f.name);
				// The old file is deleted first because File.renameTo can fail when the target
				// exists.
				if(nf.exists()) nf.delete();
				new File(m_updateTmpPath + f.name).renameTo(new File(f.name));
				}
				break;
			case 2:{
				mergeXML(f);
				}
				
				break;
			case 3:{
				File fd = new File(f.name);
				if(fd.exists()) fd.delete();
				}
				break;
			case 0:
				break;
			}
		}
		//四、新开JVM执行更新
		JOptionPane.showMessageDialog(this, strRestartInfo);
		Runtime rt = Runtime.getRuntime();
		try
		{
			// The new JVM is started from the working directory before this one exits.
			rt.exec("java -jar ./Update2.jar");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		//五、退出本应用
		System.exit(0);
	}

	/**
	 * Loads the target XML, applies each content element at its path, and writes the result back
	 * to the same file.
	 */
	private void mergeXML(PluginFile file)
	{
		File f = new File(file.name);

		SAXBuilder builder = new SAXBuilder();
		Document doc = null;
		try
		{
			doc = builder.build(f);
		}
		catch (JDOMException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (doc == null)
			{
				showFailed();
				return;
			}
		}

		// A clone has no parent, so it can be added to the new Document.
		Element root = (Element) doc.getRootElement().clone();

		Document newdoc = new Document();
		newdoc.addContent(root);

		for (Element e : file.content)
		{
			// The first path segment stands for the root itself; config/a/b walks root, then a,
			// then b, taking the first matching child each time, and a missing step leaves e2 null
			// so the item is skipped.
			String[] sa = e.getAttributeValue("path").split("/");
			Element e2 = root;
			for (int i = 1; i < sa.length && e2 != null; i++)
			{
				e2 = e2.getChild(sa[i]);
			}

			// 替换或追加子节点
			if (e2 != null)
			{
				String oper = e.getAttributeValue("operation");
				boolean flag = false;
				// With add, every child is appended; otherwise the first child replaces the node's
				// content and the rest are appended.
				if (oper.equals("add"))
					flag = true;

				// 逐个追加子项目
				List<Element> le = e.getChildren();
				for (Element le2 : le)
				{
					if (flag)
					{
						// Cloned because JDOM will not attach an element that still belongs to the
						// descriptor document.
						e2.addContent((Element) le2.clone());
					}
					else
					{
						// The first child replaces the old content, the later ones join it.
						e2.setContent((Element) le2.clone());
						flag = true;
					}
				}
			}
		}

		// Overwrites the original file with pretty-printed output; a write error is only printed.
		try (FileOutputStream writer = new FileOutputStream(file.name))
		{
			XMLOutputter fmt = new XMLOutputter();
			Format fm = Format.getPrettyFormat();
			fmt.setFormat(fm);
			fmt.output(newdoc, writer);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	void showFailed()
	{
		// A null parent centers the dialog on the screen.
		JOptionPane.showMessageDialog(null, Global.getGUILang().getStringValue("lang/update/failed", "Update Failed!"));
	}

	/**
	 * Shows an error naming the URL's file part when the download fails.
	 */
	boolean downloadFile(URL url, String savepath)
	{
		if (!downLoadFile(url, savepath))
		{
			JOptionPane.showMessageDialog(null, 
				Global.getGUILang().getStringValue("lang/update/downloaderror", "Can not download ") + url.getFile());
			return false;
		}

		return true;
	}

	/**
	 * The whole response is buffered in memory and written only after the full length has arrived,
	 * so a short read leaves any existing file untouched.
	 */
	public static boolean downLoadFile(URL url, String savepath)
	{
		try
		{
			URLConnection conn = url.openConnection();
			// A length of -1 means the server did not send one; the body is then read to its end.
			int filelen = conn.getContentLength();
			ByteArrayOutputStream filebuf = new ByteArrayOutputStream();
			byte[] tmpbuf = new byte[1024];
			int readcount = 0;

			int readnum = 0;
			try (InputStream is = conn.getInputStream())
			{
				// Example: a length of 2500 reads 1024, 1024 and 452 bytes, then stops; with -1 it
				// reads until read returns -1.
				while ((filelen < 0 || readcount < filelen) && readnum != -1)
				{
					readnum = is.read(tmpbuf);
					if (readnum > -1)
					{
						filebuf.write(tmpbuf, 0, readnum);
						readcount += readnum;
					}
				}
			}

			// With an unknown length (-1) this test never fails.
			if (readcount < filelen)
				return false;

			// 保存到文件
			File savefile = new File(savepath);
			if (!savefile.exists())
			{
				// Creates parent folders for nested names such as plugins/x.jar under the temp
				// folder.
				savefile.getParentFile().mkdirs();
				savefile.createNewFile();
			}

			try (FileOutputStream fos = new FileOutputStream(savefile))
			{
				filebuf.writeTo(fos);
			}

		}
		catch (Exception e)
		{
			// Any failure, including an HTTP error status raised by getInputStream, returns false.
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
