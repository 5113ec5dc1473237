/*
 * Holds one shared icon, loaded from a settings path when the class loads, which FITSIconCreator
 * shows as the thumbnail of every undefined HDU instead of drawing its data.
 */
package org.JalroRex.FITSManager.IconCreator.FITSIconCreator;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.JalroRex.FITSManager.SystemSetting;

/*
 * 类: UndefinedHDUThumbnailCreator
 * 用途: 给未定义的UndefinedHDU一个默认的Icon
 * 
 * @see FITSIconCreator
 */

public class UndefinedHDUThumbnailCreator {
	private static Icon icon = new ImageIcon(SystemSetting.getSystemSetting()
			.getStringValue("config/icons/hduundef", "./icon/hduundef.gif"));

	public static Icon getIcon() {
		return icon;
	}
}
