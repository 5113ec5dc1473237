package org.JalroRex.FITSManager;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * The settings, kept in ./setting.xml. A key such as "config/MainFrame/x" is the element path from
 * the root element, and the value is the element's text.
 */
public class SystemSetting {
	/**
	 * Created on the first getSystemSetting call and reset to null by dispose.
	 */
	private static SystemSetting instance = null;

	private File m_file;
	private Document m_doc;

	/**
	 * Reads f, or starts an empty document with the given root when f is missing or unreadable.
	 */
	SystemSetting(File f, String root) {
		// Kept so save writes back to the file that was read.
		m_file = f;
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			if (f.isFile()) {
				try {
					m_doc = db.parse(f);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			m_doc = db.newDocument();
			// The root name must match the first part of every key, or find returns null.
			m_doc.appendChild(m_doc.createElement(root));
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized SystemSetting getSystemSetting() {
		if (instance == null)
			instance = new SystemSetting(new File("./setting.xml"), "config");
		return instance;
	}

	/**
	 * Writes the settings to their file and drops the instance; the next getSystemSetting reads the
	 * file again.
	 */
	public static synchronized void dispose() {
		if (instance == null)
			return;
		instance.save();
		instance = null;
	}

	/**
	 * Finds the element of a key; with create set, the missing elements on the path are added.
	 */
	private synchronized Element find(String key, boolean create) {
		// For example "config/MainFrame/x" gives config, MainFrame, x. A key with a leading slash
		// starts with an empty part and never matches the root.
		String[] names = key.split("/");
		Element e = m_doc.getDocumentElement();
		if (!e.getTagName().equals(names[0]))
			return null;
		for (int i = 1; i < names.length; i++) {
			Element child = null;
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				// When several children share a name, the first one wins.
				if (n instanceof Element && ((Element) n).getTagName().equals(names[i])) {
					child = (Element) n;
					break;
				}
			}
			if (child == null) {
				if (!create)
					return null;
				child = m_doc.createElement(names[i]);
				e.appendChild(child);
			}
			e = child;
		}
		return e;
	}

	public String getStringValue(String key, String strDefault) {
		Element e = find(key, false);
		if (e == null)
			return strDefault;
		// Only the element's own text counts: in the language files a text such as
		// lang/favorites stands beside the elements of its sub-keys.
		StringBuilder sb = new StringBuilder();
		boolean hasChildren = false;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Text)
				sb.append(n.getNodeValue());
			else if (n instanceof Element)
				hasChildren = true;
		}
		String str = sb.toString().trim();
		// An element with no text and no children gives "", not the default.
		if (str.length() == 0 && hasChildren)
			return strDefault;
		return str;
	}

	public int getIntValue(String key, int iDefault) {
		try {
			return Integer.parseInt(getStringValue(key, String.valueOf(iDefault)));
		} catch (NumberFormatException e) {
			return iDefault;
		}
	}

	public boolean getBooleanValue(String key, boolean bDefault) {
		String str = getStringValue(key, null);
		if (str == null)
			return bDefault;
		// Any text other than "true", in any letter case, gives false.
		return Boolean.parseBoolean(str);
	}

	public void setSetting(String key, String value) {
		Element e = find(key, true);
		// When the key's first part differs from the root name, the value is dropped without
		// error.
		if (e != null)
			e.setTextContent(value);
	}

	private synchronized void save() {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			// Errors are only printed, so the file may keep its old contents.
			t.transform(new DOMSource(m_doc), new StreamResult(m_file));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
