/*
 * Tree node that carries a category id, a type code and a label, and uses the label's text as its
 * display value.
 */
package org.JalroRex.FITSManager.Category;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;

public class CategoryTreeMutableTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;
    public int parentID = 0;
    public int classID = 0;
    public int type = 0;
    public JLabel label = null;

    public CategoryTreeMutableTreeNode(JLabel la, int type, int cid) {
        this.classID = cid;
        this.label = la;
        this.type = type;
        // The text is read once here, so renaming the label later does not rename the node.
        this.setUserObject(la.getText());
    }
}
