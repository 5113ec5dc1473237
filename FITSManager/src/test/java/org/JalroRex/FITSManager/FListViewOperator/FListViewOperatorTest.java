/*
 * Drives the shared list-view operator on the event thread through its hooks and popup menu. The
 * tests cover icons requested for each view mode, row selection and listener calls from mouse
 * events, refresh handed to the refresh listener, and the Properties dialog filled with the
 * selected file. All tests use the one operator from Global, so listeners registered by one test
 * stay on it for later ones.
 */
package org.JalroRex.FITSManager.FListViewOperator;

import static org.JalroRex.FITSManager.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.FListView.FListView;
import org.junit.Test;

public class FListViewOperatorTest {
	private final FListViewOperator op = Global.getFListViewOperator();
	private final FListView view = op.getFListView();
	private final File a = new File("a.fits"), b = new File("b.vot");
	/**
	 * Each listener appends a tag here, so a test can check which callbacks ran and in what order.
	 */
	private final List<String> seen = new ArrayList<String>();

	/**
	 * Dispatches a synthetic mouse event two pixels inside the row's cell directly to the list, so
	 * the operator's mouse listeners run as they would for a real click. The row must exist, or
	 * getCellBounds returns null.
	 */
	private void mouse(int id, int button, int mask, int clicks, int row) {
		Rectangle r = view.getCellBounds(row, row);
		view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), mask, r.x + 2, r.y + 2, clicks, false, button));
	}

	@Test
	public void listShowsTheFilesWithTheIconsOfTheChosenViewMode() throws Exception {
		op.setIconCreator(new FListViewGetIconListener() {
			public Icon getIcon(File f, int iconType) {
				// Records the name followed by the icon type, for example "a.fits1" in the first
				// view mode and "b.vot4" after Thumbnails is chosen. Returning null leaves the
				// cell without an icon.
				seen.add(f.getName() + iconType);
				return null;
			}
		});
		edt(() -> op.loadData(Arrays.asList(a, b)));
		assertEquals(2, view.getModel().getSize());
		// Painting synchronously makes the renderer ask for icons before the assertion runs.
		edt(() -> view.paintImmediately(view.getBounds()));
		assertTrue(seen.toString(), seen.contains("a.fits1"));
		edt(() -> item(op.getPopupMenu(), "View", "Thumbnails").doClick(0));
		edt(() -> view.paintImmediately(view.getBounds()));
		assertTrue(seen.toString(), seen.contains("b.vot4"));
		edt(() -> op.addFile(Arrays.asList(new File("c.fit")), false));
		assertEquals(3, op.getFiles().size());
		edt(() -> op.clearData());
		assertEquals(0, view.getModel().getSize());
	}

	@Test
	public void rightClickSelectsTheRowAndTellsTheListenersBeforeThePopupShows() throws Exception {
		op.addFListViewOperatListener(new FListViewOperateListener() {
			public void beforeShowPopupMenuListener(FListViewOperateEvent e) {
				seen.add("popup " + Arrays.toString(e.getFiles()));
			}

			public void doubleClick(FListViewOperateEvent e) {
				seen.add("double " + e.getFiles()[0]);
			}
		});
		edt(() -> {
			op.loadData(Arrays.asList(a, b));
			// A right-button press and release on row 1. The assertions after it show that this
			// selects b.vot, passes it to the listener, and opens the popup.
			mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK, 1, 1);
			mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK, 1, 1);
		});
		assertEquals(b, op.getSelectedFile());
		assertEquals("popup [b.vot]", seen.get(0));
		assertTrue(op.getPopupMenu().isVisible());
		edt(() -> {
			// Hides the popup left open by the right click. A double click on row 0 must then be
			// the second recorded call, reporting a.fits.
			op.getPopupMenu().setVisible(false);
			mouse(MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 2, 0);
		});
		assertEquals("double a.fits", seen.get(1));
	}

	@Test
	public void refreshAsksTheShownTabToReload() throws Exception {
		op.setRefreshListener(new FListViewRefreshListener() {
			public void refresh() {
				seen.add("refresh");
			}
		});
		// doClick(0) presses the item with no held-down delay.
		edt(() -> item(op.getPopupMenu(), "Refresh").doClick(0));
		assertEquals(Arrays.asList("refresh"), seen);
	}

	@Test
	public void propertiesDialogFillsEachPluginTabWithTheSelectedFile() throws Exception {
		FilePropertyDialog.addPropertyListener(new FilePropertyDialogListener() {
			public String getPropertyTabbedName() {
				return "Tab";
			}

			public void showPropertyTabbedPageContent(ChangeEvent e, JPanel pane, File mFile) {
				pane.add(new JLabel("about " + mFile.getName()));
			}
		});
		edt(() -> {
			op.loadData(Arrays.asList(a, b));
			view.setSelectedIndex(1);
		});
		// click queues the press on the event thread instead of waiting for it, and window polls
		// until the dialog is showing.
		click(item(op.getPopupMenu(), "Properties"));
		FilePropertyDialog dlg = window(FilePropertyDialog.class);
		// The dialog fills its first tab while it is being built, so the label is there without
		// selecting the tab. Row 1 was selected, so the file is b.vot.
		assertEquals("about b.vot", findAll(dlg, JLabel.class).get(0).getText());
		edt(() -> dlg.dispose());
	}
}
