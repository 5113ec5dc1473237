/*
 * Tests the SAMP plugin against a real hub. Two clients registered through HubConnector note every
 * load message they get, and the file list's SAMP menu sends the selected files to all of them or
 * to one. Hub, plugin connection and the message list are shared state, so the first test ends by
 * calling SAMPOperator.dispose. The second test starts a hub of its own to check that an already
 * running hub is reused. Messages arrive on other threads, so the test polls for them instead of
 * reading them right after a click.
 */
package org.JalroRex.FITSManager.SAMP;

import static org.JalroRex.FITSManager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JMenu;

import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperator;
import org.astrogrid.samp.Message;
import org.astrogrid.samp.Metadata;
import org.astrogrid.samp.client.AbstractMessageHandler;
import org.astrogrid.samp.client.HubConnection;
import org.astrogrid.samp.client.HubConnector;
import org.astrogrid.samp.hub.Hub;
import org.astrogrid.samp.hub.HubServiceMode;
import org.astrogrid.samp.xmlrpc.StandardClientProfile;
import org.junit.Test;

public class SAMPOperatorTest {
	final FListViewOperator flvo = Global.getFListViewOperator();
	/**
	 * Hub callback threads add to this list while the test thread reads it, hence a copy-on-write
	 * list.
	 */
	final List<String> received = new CopyOnWriteArrayList<String>();

	/** A SAMP client, as another program would register one, that notes every load message. */
	private HubConnector client(final String name) {
		HubConnector c = new HubConnector(StandardClientProfile.getInstance());
		Metadata meta = new Metadata();
		meta.setName(name);
		c.declareMetadata(meta);
		// These three load types are what the client subscribes to. processCall records the client
		// name, message type and name parameter, and returns null as its response.
		c.addMessageHandler(new AbstractMessageHandler(new String[] { "table.load.fits", "table.load.votable", "image.load.fits" }) {
			public Map<?, ?> processCall(HubConnection conn, String senderId, Message msg) {
				received.add(name + " " + msg.getMType() + " " + msg.getParam("name"));
				return null;
			}
		});
		// computeSubscriptions gathers the message types from the handler added above.
		c.declareSubscriptions(c.computeSubscriptions());
		c.setActive(true);
		return c;
	}

	/** Opens the file list's SAMP menu and clicks an item of it. */
	private void sampItem(String text) throws Exception {
		edt(() -> {
			JMenu m = (JMenu) item(flvo.getPopupMenu(), "SAMP");
			m.setSelected(true);
			item(m, text).doClick(0);
			m.setSelected(false);
		});
	}

	private void waitReceived(int n) throws Exception {
		// Polls at most 200 times 50 ms, ten seconds, and then returns without failing; the
		// caller's assertions report any shortfall.
		for (int i = 0; i < 200 && received.size() < n; i++)
			Thread.sleep(50);
	}

	@Test
	public void hubStartsAtStartAndFilesGoToAllOrOneClient() throws Exception {
		new File("icon").mkdir(); // the program's logo, which it declares as its SAMP icon
		Files.copy(new File("../../../distribution/src/main/dist/icon/logo.png").toPath(), new File("icon/logo.png").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		new Activator().start(null);
		assertTrue(SAMPOperator.isHubRunning());
		assertNotNull(SAMPOperator.getSAMPOperator().getSAMPConnection());
		HubConnector viewer = client("Viewer");
		HubConnector ds9 = client("SAOImage DS9");
		File dir = tempDir();
		edt(() -> {
			flvo.loadData(Arrays.asList(new File(dir, "a.fits"), new File(dir, "t.vot"), new File(dir, "x.txt")));
			flvo.getFListView().setSelectionInterval(0, 2);
		});
		sampItem("Broadcast");
		waitReceived(4);
		assertEquals(4, received.size());
		assertTrue(received.toString(), received.containsAll(Arrays.asList("Viewer table.load.fits a.fits",
				"Viewer table.load.votable t.vot", "SAOImage DS9 table.load.fits a.fits")));
		received.clear();
		// Sent to the second client alone, the FITS file goes out as image.load.fits, whereas the
		// broadcast gave that client table.load.fits.
		sampItem("SAOImage DS9");
		sampItem("Viewer");
		waitReceived(3);
		assertTrue(received.toString(), received.containsAll(Arrays.asList("SAOImage DS9 image.load.fits a.fits",
				"Viewer table.load.fits a.fits", "Viewer table.load.votable t.vot")));
		viewer.setActive(false);
		ds9.setActive(false);

		sampItem("Disconnect");
		// Disconnect must clear the static connection field, which is read by reflection.
		assertNull(field(null, SAMPOperator.class, "m_sampConn"));
		JMenu file = Global.getMainFrame().getJMenuBar().getMenu(0);
		edt(() -> {
			JMenu samp = (JMenu) item(file, "SAMP");
			samp.setSelected(true);
			item(samp, "Stop Hub").doClick(0);
		});
		assertFalse(SAMPOperator.isHubRunning());
		int tools = Global.getMainFrame().getToolBar().getComponentCount();
		// later queues the click without waiting for it, because Connect then shows a modal
		// warning that answer has to close.
		later(() -> {
			JMenu m = (JMenu) item(flvo.getPopupMenu(), "SAMP");
			m.setSelected(true);
			item(m, "Connect").doClick(0);
		});
		answer("OK"); // no hub: a warning, and the toolbar is as it was
		assertEquals(tools, Global.getMainFrame().getToolBar().getComponentCount());
		// The menu is deselected first because it is still selected from the Stop Hub click above.
		edt(() -> {
			JMenu samp = (JMenu) item(file, "SAMP");
			samp.setSelected(false);
			samp.setSelected(true);
			item(samp, "Start Hub").doClick(0);
		});
		assertTrue(SAMPOperator.isHubRunning());
		// dispose stops the plugin's hub and connection so that the next test starts with neither.
		SAMPOperator.dispose();
	}

	@Test
	public void aStartLeavesTheHubOfAnotherProgramRunning() throws Exception {
		// A hub belonging to another program is already running when the plugin starts.
		Hub other = Hub.runHub(HubServiceMode.NO_GUI);
		new Activator().start(null); // auto-connect starts a hub and connects
		assertNull(field(null, SAMPOperator.class, "m_HubRunner")); // no second hub
		assertNotNull(SAMPOperator.getSAMPOperator().getSAMPConnection());
		SAMPOperator.dispose();
		// After dispose the other program's hub still runs, because the plugin did not start it.
		assertTrue(SAMPOperator.isHubRunning());
		other.shutdown();
	}
}
