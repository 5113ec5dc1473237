package org.JalroRex.FITSManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.JalroRex.FITSManager.Util.DBOperator;

/**
 * Shared by the modules' tests: runs code on the event thread, answers the dialogs that show, as a
 * user would, and points the settings at a database in memory.
 */
public class TestSupport {
	/** Every test JVM uses its own database in memory. */
	public static void useMemoryDatabase() {
		// A Derby database in memory named fm. It lasts only as long as the test JVM.
		Global.getSystemSetting().setSetting("config/database/url", "jdbc:derby:memory:fm");
	}

	/** The first column of the first row of a query, or null. */
	public static String query(String sql) throws Exception {
		DBOperator dbo = new DBOperator();
		ResultSet rs = dbo.Query(sql);
		// A query that returns no row gives null. The query is closed after the value is read.
		String s = rs.next() ? rs.getString(1) : null;
		dbo.CloseQuery();
		return s;
	}

	/** Whether this program holds the file open, as its open file handles show. */
	public static boolean isOpen(File f) throws Exception {
		// Works only where /proc/self/fd lists the open handles as symbolic links.
		for (File fd : new File("/proc/self/fd").listFiles())
			try {
				if (Files.readSymbolicLink(fd.toPath()).equals(f.getAbsoluteFile().toPath()))
					return true;
			} catch (java.io.IOException e) { // closed while looking
			}
		return false;
	}

	public static File tempDir() throws Exception {
		// Canonical, so paths compare equal with those read back from /proc links even when the
		// temp folder sits behind a symlink.
		return Files.createTempDirectory("fm").toFile().getCanonicalFile();
	}

	/**
	 * Runs c on the event thread and rethrows its exception in the caller's thread. Must not be
	 * called from the event thread itself, where invokeAndWait throws.
	 */
	public static <T> T edt(final Callable<T> c) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(c.call());
				} catch (Exception e) {
					error.set(e);
				}
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	public static void edt(final Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** For actions that open a modal dialog: they run on the event thread while the test answers. */
	public static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/**
	 * Returns at once. A modal dialog opened by the action therefore does not block the test.
	 */
	public static void click(final AbstractButton b) throws Exception {
		later(new Runnable() {
			public void run() {
				b.doClick(0);
			}
		});
	}

	/** Waits until a showing dialog holds a component of the given type, and returns that component. */
	public static <T extends Component> T waitFor(Class<T> type) throws Exception {
		// Polls 200 times at 50 ms, about 10 s, before failing.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog) {
					List<T> l = findAll(w, type);
					if (!l.isEmpty())
						return l.get(0);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with a " + type.getSimpleName() + " showed");
	}

	/** Presses the button with the given text in the dialog that shows. */
	public static void answer(String button) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog) {
					AbstractButton b = button(w, button);
					if (b != null) {
						click(b);
						waitClosed(w);
						return;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with " + button + " showed");
	}

	/** Types text into the input dialog that shows and presses OK. */
	public static void input(final String text) throws Exception {
		final JTextField tf = waitFor(JTextField.class);
		edt(new Runnable() {
			public void run() {
				tf.setText(text);
			}
		});
		answer("OK");
	}

	/** Chooses a file in the file chooser that shows. */
	public static void choose(final File f) throws Exception {
		final JFileChooser fc = waitFor(JFileChooser.class);
		Window w = SwingUtilities.getWindowAncestor(fc);
		edt(new Runnable() {
			public void run() {
				fc.setSelectedFile(f);
				fc.approveSelection();
			}
		});
		waitClosed(w);
	}

	/** Waits for the window to close and for the action that opened it to finish. */
	private static void waitClosed(Window w) throws Exception {
		for (int i = 0; i < 200 && w.isShowing(); i++)
			Thread.sleep(50);
		// The empty task is queued behind the rest of the action that opened the dialog, so this
		// returns only after that action has run on.
		edt(new Runnable() {
			public void run() {
			}
		});
	}

	public static <T extends Component> List<T> findAll(Component c, Class<T> type) {
		List<T> l = new ArrayList<T>();
		if (type.isInstance(c))
			l.add(type.cast(c));
		// A JMenu holds its items in its popup menu, not as child components.
		if (c instanceof JMenu)
			c = ((JMenu) c).getPopupMenu();
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				l.addAll(findAll(child, type));
		return l;
	}

	public static AbstractButton button(Component c, String text) {
		for (AbstractButton b : findAll(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	/** The menu item with the given text on the path, e.g. item(bar, "View", "ToolBar"). */
	public static JMenuItem item(MenuElement m, String... path) {
		for (String text : path) {
			MenuElement found = null;
			for (MenuElement e : elements(m))
				if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()))
					found = e;
			// A missing step anywhere on the path gives null.
			if (found == null)
				return null;
			m = found;
		}
		return (JMenuItem) m;
	}

	private static MenuElement[] elements(MenuElement m) {
		if (m instanceof JMenu)
			return ((JMenu) m).getPopupMenu().getSubElements();
		if (m instanceof JPopupMenu) {
			List<MenuElement> l = new ArrayList<MenuElement>();
			// Takes every component of the popup that is a menu element, in order.
			for (Component c : ((JPopupMenu) m).getComponents())
				if (c instanceof MenuElement)
					l.add((MenuElement) c);
			return l.toArray(new MenuElement[l.size()]);
		}
		return m.getSubElements();
	}

	/** The showing window of the given type. */
	public static <T extends Window> T window(Class<T> type) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && type.isInstance(w))
					return type.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " showed");
	}

	/** Reads a private field of the program, for state no accessor shows. */
	public static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		// Passing null as the object reads a static field.
		f.setAccessible(true);
		return f.get(o);
	}

	public static void setField(Object o, Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

}
