/*
 * Adds a plug-in control submenu under the main frame's Option menu and a matching configuration
 * page, both built on the OSGi bundle context. initialize creates the single instance only on its
 * first call; the constructor then needs the main frame and its menu bar to exist already. Each
 * time the submenu opens it is rebuilt from the current bundle list, with core modules skipped and
 * one checkbox per bundle whose toggle starts or stops it.
 */
package org.JalroRex.FITSManager.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

public class PluginsControler {

	private BundleContext m_context = null;

	private static PluginsControler instance = null;

	public static void initialize(final BundleContext context) {
		if (instance == null) {
			new PluginsControler(context);
			Global.getConfigurationDialog().addConfiguration(
					new ConfigurationListener() {
						DefaultMutableTreeNode m_dmt = new DefaultMutableTreeNode(
								Global.getGUILang().getStringValue(
										"lang/FITSManager/configuration/plugCtrl",
										"Plug-ins Control"));

						public MutableTreeNode getConfigurationNode() {
							return m_dmt;
						}

						public JComponent getConfigurationView(
								TreeSelectionEvent e) {
							JScrollPane sc = new JScrollPane();
							// A new table is built each time this configuration page is selected.
							sc.getViewport().add(new BundlesTable(context));
							return sc;
						}
					});
		}
	}

	private PluginsControler(BundleContext context) {
		instance = this;
		m_context = context;
		GUILang lang = Global.getGUILang();

		final JMenu menu = new JMenu(lang.getStringValue(
				"lang/FITSManager/menu/option/plugCtrl", "Plugins Control"));
		MainFrame form = Global.getMainFrame();

		// add to menu bar
		form.getJMenuBar().getMenu(2).add(menu);
		menu.addMenuListener(new MenuListener() {

			public void menuCanceled(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuSelected(MenuEvent e) {
				updateMenu(menu);
			}

		});

	}

	private void updateMenu(JMenu menu) {
		// Clearing first stops entries from piling up across openings.
		menu.removeAll();
		Bundle[] bs = m_context.getBundles();
		JCheckBoxMenuItem jmi = null;
		for (final Bundle b : bs) {
			if (PluginsModules.isPluginsCoreModules(b))
				continue;
			jmi = new JCheckBoxMenuItem();
			jmi.setText(b.getBundleId() + "\t- "+b.getSymbolicName()+"\t- "+b.getVersion());
			// Only ACTIVE bundles start checked; a bundle that is starting, resolved or installed
			// shows unchecked.
			if (Bundle.ACTIVE == b.getState())
				jmi.setSelected(true);
			jmi.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					JCheckBoxMenuItem it = (JCheckBoxMenuItem)e.getSource();
					if(it.isSelected())
					{
						try {
							b.start();
						} catch (BundleException e1) {
							// A failed start or stop is only printed, and the checkbox keeps its
							// new state until the menu is rebuilt.
							e1.printStackTrace();
						}
					}else
					{
						try {
							b.stop();
						} catch (BundleException e1) {
							e1.printStackTrace();
						}
					}
				}

			});
			menu.add(jmi);
		}
	}
}
