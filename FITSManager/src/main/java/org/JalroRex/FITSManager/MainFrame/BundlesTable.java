/*
 * Fills a read-only table with one row per bundle that the given context reports, under column
 * headers taken from the language file. The rows are read once in the constructor, so bundles
 * installed later and later state changes do not appear.
 */
package org.JalroRex.FITSManager.MainFrame;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * One row per bundle of the framework: id, symbolic name, version and state.
 */
public class BundlesTable extends JTable {
	private static final long serialVersionUID = 1L;

	public BundlesTable(BundleContext context) {
		GUILang lang = Global.getGUILang();
		DefaultTableModel model = new DefaultTableModel() {
			private static final long serialVersionUID = 1L;

			// Returning false for every cell makes the table display-only; double-clicking a cell
			// starts no editor.
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		model.addColumn(lang.getStringValue("lang/FITSManager/configuration/bundleId", "ID"));
		model.addColumn(lang.getStringValue("lang/FITSManager/configuration/bundleName", "Name"));
		model.addColumn(lang.getStringValue("lang/FITSManager/configuration/bundleVersion", "Version"));
		model.addColumn(lang.getStringValue("lang/FITSManager/configuration/bundleState", "State"));
		for (Bundle b : context.getBundles()) {
			model.addRow(new Object[] { b.getBundleId(), b.getSymbolicName(), b.getVersion().toString(),
					stateName(b.getState()) });
		}
		setModel(model);
	}

	/**
	 * Maps a bundle state constant to its name. Any value not matched by a case reaches the
	 * default, so ACTIVE gives "ACTIVE" there, and so would an unknown value.
	 */
	private static String stateName(int state) {
		switch (state) {
		case Bundle.UNINSTALLED:
			return "UNINSTALLED";
		case Bundle.INSTALLED:
			return "INSTALLED";
		case Bundle.RESOLVED:
			return "RESOLVED";
		case Bundle.STARTING:
			return "STARTING";
		case Bundle.STOPPING:
			return "STOPPING";
		default:
			return "ACTIVE";
		}
	}
}
