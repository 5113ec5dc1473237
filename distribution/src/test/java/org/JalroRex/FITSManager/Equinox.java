package org.JalroRex.FITSManager;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.JFrame;

/**
 * Starts the built program as the start script does: Equinox with the distribution's configuration,
 * the Equinox jar and lib/ on the class path, in a copy of the distribution as working folder.
 */
public class Equinox {
	/**
	 * Held as Object and used by reflection, because the framework classes come from the loader
	 * built in start, not from the test's class path.
	 */
	public static Object context;

	/** Copies the distribution into the working folder, with the given settings file text. */
	public static void start(String settings) throws Exception {
		Path dist = new File("../FITSManager").toPath();
		try (Stream<Path> s = Files.walk(dist)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				// Each distribution path goes to the same relative place under the working folder;
				// REPLACE_EXISTING lets a rerun overwrite an earlier copy.
				Path to = new File(".").toPath().resolve(dist.relativize(p).toString());
				if (Files.isDirectory(p))
					to.toFile().mkdirs();
				else
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// With null, the distribution's own settings file is kept.
		if (settings != null)
			Files.write(new File("setting.xml").toPath(), settings.getBytes("UTF-8"));
		List<URL> cp = new ArrayList<URL>();
		cp.add(new File("plugins/org.eclipse.osgi_3.18.600.jar").toURI().toURL());
		for (File f : new File("lib").listFiles())
			cp.add(f.toURI().toURL());
		// The platform loader as parent keeps the test's class path out, so Equinox and lib/
		// classes load only from these URLs.
		ClassLoader loader = new URLClassLoader(cp.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		Method startup = loader.loadClass("org.eclipse.core.runtime.adaptor.EclipseStarter").getMethod("startup",
				String[].class, Runnable.class);
		context = startup.invoke(null, new String[] { "-configuration", new File("configuration").getAbsolutePath() }, null);
	}

	public static Object call(Object o, String method) throws Exception {
		return o.getClass().getMethod(method).invoke(o);
	}

	/** Symbolic name to state of every bundle, once the states have settled. */
	public static Map<String, String> states() throws Exception {
		Map<String, String> m = new LinkedHashMap<String, String>();
		// At most 100 rounds of 100 ms, about ten seconds; after that the last snapshot is
		// returned even if unsettled.
		for (int i = 0; i < 100; i++) {
			m.clear();
			boolean starting = false;
			for (Object b : (Object[]) call(context, "getBundles")) {
				int state = (Integer) call(b, "getState");
				// The OSGi state codes are 8 STARTING, 32 ACTIVE and 4 RESOLVED; other states are
				// shown as their number.
				starting |= state == 8;
				m.put((String) call(b, "getSymbolicName"), state == 32 ? "ACTIVE" : state == 4 ? "RESOLVED" : String.valueOf(state));
			}
			// Settled means no bundle is still starting and the main window shows.
			if (!starting && mainFrame() != null)
				break;
			Thread.sleep(100);
		}
		return m;
	}

	public static JFrame mainFrame() {
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f.getClass().getName().endsWith("MainFrame.MainFrame"))
				return (JFrame) f;
		return null;
	}
}
