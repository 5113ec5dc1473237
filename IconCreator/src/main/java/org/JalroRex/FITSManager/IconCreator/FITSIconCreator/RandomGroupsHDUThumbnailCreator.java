/*
 * Holds one shared icon, loaded from a settings path when the class loads, which FITSIconCreator
 * shows as the thumbnail of every random-groups HDU instead of drawing its data.
 */
package org.JalroRex.FITSManager.IconCreator.FITSIconCreator;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.JalroRex.FITSManager.SystemSetting;

/*
 * 类: RandomGroupsHDUThumbnailCreator
 * 用途: 给RandomGroupsHDU一个默认的Icon
 * 
 * @see FITSIconCreator
 */

public class RandomGroupsHDUThumbnailCreator {
	private static Icon icon = new ImageIcon(SystemSetting.getSystemSetting()
			.getStringValue("config/icons/hdurgs", "./icon/hdurgs.gif"));

	public static Icon getIcon() {
		return icon;
	}
}
