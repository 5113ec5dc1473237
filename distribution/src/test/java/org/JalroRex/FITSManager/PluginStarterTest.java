/*
 * Starts the program with a settings document that names plugins with their versions, then checks
 * through the bundle states that only the entries set true for a matching version come up ACTIVE
 * next to the two core bundles.
 */
package org.JalroRex.FITSManager;

import static org.JalroRex.FITSManager.Equinox.*;
import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

public class PluginStarterTest {
	@Test
	public void onlyPluginsEnabledInTheSettingsAreStarted() throws Exception {
		// Each plugin key is the bundle name plus its version. History is set false, SAMP is set
		// only for version 2.0.0, and ExplorerTree has no entry.
		start("<config><plugins><Category-1.0.0>true</Category-1.0.0><History-1.0.0>false</History-1.0.0>"
				+ "<SAMP-2.0.0>true</SAMP-2.0.0></plugins><samp><autoConnectHub>false</autoConnectHub></samp></config>");
		Map<String, String> states = states();
		assertEquals("ACTIVE", states.get("PluginStarter"));
		assertEquals("ACTIVE", states.get("FITSManager"));
		assertEquals("ACTIVE", states.get("Category"));
		assertEquals("RESOLVED", states.get("History")); // set false
		assertEquals("RESOLVED", states.get("SAMP")); // set for another version
		assertEquals("RESOLVED", states.get("ExplorerTree")); // not set
	}
}
