/*
 * Classifies a file as FITS when its lowercased extension is fits or fit.
 */
package org.JalroRex.FITSManager.Util;

import java.io.File;

public class FITSUtil {

	public static boolean isFITSFile(File file){
		String suffix = FileUtil.getFileSuffix(file);
		if(suffix.equals("fits"))
			return true;
		if(suffix.equals("fit"))
			return true;
		return false;
	}

}
