/*
 * Plain holder for one registered SAMP client's public ID, display name and optional icon.
 */
package org.JalroRex.FITSManager.SAMP;

import javax.swing.Icon;

class SAMPClientInfo {
	public String id = "",
					name = "";
	public Icon logo = null;
}
