/*
 * Checks the View FITS item of the file list popup and the viewer window it opens, using an 8 by 8
 * fixture image with an extra table HDU. The item's enabled state is updated when the popup is
 * prepared, so fireBeforeShowPopupMenu is called after each change of selection. The test ends by
 * stopping the plugin, after which preparing the popup must still run without error.
 */
package org.JalroRex.FITSManager.FITSViewer;

import static org.JalroRex.FITSManager.FitsFixtures.*;
import static org.JalroRex.FITSManager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.FListViewOperator.FListViewOperator;
import org.JalroRex.FITSManager.IconCreator.Activator;
import org.junit.Test;

public class FITSViewerTest {
	@Test
	public void viewFitsOpensTheViewerWithHdusHeaderAndPreview() throws Exception {
		Activator activator = new Activator();
		activator.start(null);
		final FListViewOperator flvo = Global.getFListViewOperator();
		File dir = tempDir();
		final File fits = image(new File(dir, "v.fits"), 8, 8, true);
		final JMenuItem view = item(flvo.getPopupMenu(), "View FITS");
		// t.vot is never written; only its name matters for the enable check, which must leave the
		// item disabled.
		edt(() -> {
			flvo.loadData(Arrays.asList(new File(dir, "t.vot"), fits));
			flvo.getFListView().setSelectedIndex(0);
			flvo.fireBeforeShowPopupMenu();
		});
		assertFalse(view.isEnabled());
		edt(() -> {
			flvo.getFListView().setSelectedIndex(1);
			flvo.fireBeforeShowPopupMenu();
		});
		assertTrue(view.isEnabled());
		click(view);
		final FITSViewer viewer = window(FITSViewer.class);
		final JList hdus = findAll(viewer, JList.class).get(0);
		// An empty task on the event thread returns only after the tasks queued there before it
		// have run.
		edt(() -> {});
		assertEquals(2, hdus.getModel().getSize());
		// The renderer is called directly with the value 1 to check the text it shows for an HDU.
		JLabel cell = (JLabel) hdus.getCellRenderer().getListCellRendererComponent(hdus, 1, 1, false, false);
		assertEquals("HDU 1", cell.getText());
		JTable header = findAll(viewer, JTable.class).get(0);
		assertEquals("SIMPLE", header.getValueAt(0, 0));
		assertTrue(findAll(viewer, JLabel.class).stream().anyMatch(l -> l.getIcon() != null));

		edt(() -> button(viewer, "clear selection").doClick(0));
		assertEquals(-1, hdus.getSelectedIndex());
		edt(() -> viewer.dispatchEvent(new java.awt.event.WindowEvent(viewer, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		// Closing the window stores its width in the settings.
		assertEquals(viewer.getWidth(), Global.getSystemSetting().getIntValue("config/FITSViewer/width", 0));
		assertFalse(viewer.isDisplayable() || isOpen(fits)); // closed, the file and the window are let go

		// A missing file gives a viewer with an empty HDU list rather than an exception.
		FITSViewer none = edt(() -> new FITSViewer(new File(dir, "missing.fits")));
		assertEquals(0, findAll(none, JList.class).get(0).getModel().getSize());
		edt(() -> none.dispose());

		activator.stop(null);
		edt(() -> flvo.fireBeforeShowPopupMenu()); // the stopped plugin's item is not asked for
	}
}
