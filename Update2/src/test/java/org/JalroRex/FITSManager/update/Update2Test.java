/*
 * Runs Update2.main on an update staged under updatetmp/plugins in the working folder. The staged
 * core and Update jars replace the plugin jars of the same name, and a staged jar with no older
 * copy is added. Other plugin jars keep their old content, and a jar that was moved no longer
 * remains in the staging folder.
 */
package org.JalroRex.FITSManager.update;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class Update2Test {
	private static void write(String path, String text) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	@Test(timeout = 20000) // a failed move ends in a dialog that waits
	public void stagedCoreAndUpdateJarsReplaceThePluginsOthersStay() throws Exception {
		for (String jar : new String[] { "FITSManager_1.0.0.jar", "Update_1.0.0.jar", "Category_1.0.0.jar" }) {
			write("plugins/" + jar, "old");
			write("updatetmp/plugins/" + jar, "new");
		}
		// The jar is deleted first so that no earlier run has left it behind, which makes the copy
		// below a true addition.
		new File("plugins/Update_2.0.0.jar").delete();
		write("updatetmp/plugins/Update_2.0.0.jar", "added"); // no older copy in plugins
		Update2.main(new String[0]);
		assertEquals("added", read("plugins/Update_2.0.0.jar"));
		assertEquals("new", read("plugins/FITSManager_1.0.0.jar"));
		assertEquals("new", read("plugins/Update_1.0.0.jar"));
		assertEquals("old", read("plugins/Category_1.0.0.jar"));
		assertFalse(new File("updatetmp/plugins/Update_1.0.0.jar").exists());
	}
}
