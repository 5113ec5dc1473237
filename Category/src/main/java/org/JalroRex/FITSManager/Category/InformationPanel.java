/*
 * Panel that shows and edits the star level and comment of one file and holds the comment search
 * bar. setInfo loads the level and comment for a file and remembers both the file and the loaded
 * text. When the comment area loses focus, the text is written back through DBOperatorClass only
 * if it differs from the loaded text.
 */
package org.JalroRex.FITSManager.Category;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.JalroRex.FITSManager.Util.DBOperator;

public class InformationPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private List<Icon> m_stars = new ArrayList<Icon>();
    JLabel m_star = new JLabel();
    JTextArea m_comment = new JTextArea();
    /**
     * The comment as last loaded. It is compared on focus loss to decide whether a save is needed.
     */
    String m_strCommentPre;
    File m_currentFile;
    CommentSearchBar m_searchBar = new CommentSearchBar();

    public InformationPanel() {
        super();
        this.setLayout(new BorderLayout());
        this.add(this.m_searchBar, BorderLayout.SOUTH);
        this.add(this.m_comment, BorderLayout.CENTER);
        // one slot per star level 0..5; no icons are loaded
        for (int i = 0; i <= 5; ++i) {
            m_stars.add(null);
        }
        this.m_comment.setLineWrap(true);
        this.m_comment.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {

            }

            // Leaving the text area saves for whichever file setInfo last recorded.
            public void focusLost(FocusEvent e) {
                saveComment(m_currentFile);
            }
        });

    }

    public void setInfo(File f) {
        // A null file clears the display without changing the remembered file or the loaded text.
        if (f == null) {
            this.clearContent();
            return;
        }
        m_currentFile = f;
        String strSQL = String.format("select c.level, c.comment  from comment as c , file as f where c.fileid=f.id and f.fullpath='%s'", f.getPath().replace('\\', '/').replace("'", "''"));
        DBOperator dbo = new DBOperator();
        ResultSet rs = dbo.Query(strSQL);
        try {
            if (rs != null && rs.next()) {
                this.m_star.setIcon(this.getStarIcon(rs.getInt("level")));
                m_strCommentPre = rs.getString("comment");
                m_comment.setText(m_strCommentPre);
            } else {
                // With no comment row, the loaded text becomes "", so an empty area the user never
                // touched is not saved.
                m_strCommentPre = "";
                this.clearContent();
            }
            dbo.CloseQuery();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        this.updateUI();
    }

    /**
     * Clamps the level into 0..5 before indexing the list, so 7 becomes 5 and -1 becomes 0.
     */
    private Icon getStarIcon(int level) {
        if (level < 0) {
            level = 0;
        }
        if (level > 5) {
            level = 5;
        }
        return m_stars.get(level);
    }

    private void clearContent() {
        this.m_star.setIcon(null);
        this.m_comment.setText("");
    }

    private void saveComment(File f) {
        if (f == null) {
            return;
        }
        // Unchanged text skips the write. When the loaded comment was null, equals fails for any
        // text, so even an empty area is saved.
        if (m_comment.getText().equals(m_strCommentPre)) {
            return;
        }

        DBOperatorClass dbc = new DBOperatorClass();
        String text = m_comment.getText();
        dbc.setFileComment(f, text);
    }

}
