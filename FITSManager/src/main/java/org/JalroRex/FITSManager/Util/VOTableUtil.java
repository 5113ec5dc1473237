/*
 * Treats a file as a VOTable only when its lowercased extension is vot.
 */
package org.JalroRex.FITSManager.Util;

import java.io.File;

public class VOTableUtil {
	public static boolean isVOTable(File file){
		String suffix = FileUtil.getFileSuffix(file);
		if(suffix.equals("vot"))
			return true;
		return false;
	}
}
