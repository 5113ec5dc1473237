/*
 * Menu action that passes one star level, fixed when the listener is created, to the category tree
 * each time it fires.
 */
package org.JalroRex.FITSManager.Category;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class setStarActionListener implements ActionListener {

    int m_starLevel;
    CategoryTree m_ct;

    public setStarActionListener(CategoryTree ct, int star) {
        this.m_starLevel = star;
        this.m_ct = ct;
    }

    public void actionPerformed(ActionEvent e) {
        this.m_ct.addFile2Star(this.m_starLevel);
    }

}
