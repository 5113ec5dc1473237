/*
 * Shows a popup menu for a category tree when the right mouse button is released and hides it on
 * any click. The menu is built once per listener, and getPopupMenu exposes it to other code.
 */
package org.JalroRex.FITSManager.Category;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class CategoryTreeMouseListener extends MouseAdapter {
    private CategoryTree m_tc;
    private CategoryPopupMenu m_menu;

    public CategoryTreeMouseListener(CategoryTree tc) {
        this.m_tc = tc;
        this.m_menu = new CategoryPopupMenu(m_tc);
        this.m_menu.setVisible(false);
    }

    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        this.m_menu.setVisible(false);
    }

    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        if (SwingUtilities.isRightMouseButton(e)) {
            this.m_menu.setVisible(true);
            // The coordinates are relative to the component that fired the event, so the menu
            // opens at the pointer.
            this.m_menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    public CategoryPopupMenu getPopupMenu() {
        return this.m_menu;
    }

}
