/*
 * Menu action that asks the category tree to add or remove its file for one category id, depending
 * on whether the checkbox item is checked after the click.
 */
package org.JalroRex.FITSManager.Category;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

class setClassActionListener implements ActionListener {

    int m_classID;
    CategoryTree m_ct;

    public setClassActionListener(CategoryTree ct, int id) {
        this.m_classID = id;
        this.m_ct = ct;
    }

    public void actionPerformed(ActionEvent e) {
        // The event source must be a JCheckBoxMenuItem, or the cast throws.
        JCheckBoxMenuItem it = (JCheckBoxMenuItem) e.getSource();
        if (it.isSelected()) {
            this.m_ct.addFile2Class(this.m_classID);
        } else {
            this.m_ct.delFileFromClass(this.m_classID);
        }
    }

}
