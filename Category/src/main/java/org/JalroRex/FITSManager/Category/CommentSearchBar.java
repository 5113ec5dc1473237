/*
 * Search panel with a text field and a button. The button finds files whose comment contains the
 * typed text and passes the files that still exist to the shared file list view. It joins the
 * comment table to the file table through fileid, and it deletes database rows for files that are
 * missing on disk as it goes.
 */
package org.JalroRex.FITSManager.Category;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.Util.DBOperator;

public class CommentSearchBar extends JPanel {

    private static final long serialVersionUID = 1L;
    JTextField m_text = new JTextField();
    JButton m_btn = new JButton();

    public CommentSearchBar() {
        super();
        this.m_btn.setText(Global.getGUILang().getStringValue("lang/category/comment/search", "Search"));
        this.setLayout(new BorderLayout());
        this.add(this.m_text, BorderLayout.CENTER);
        this.add(this.m_btn, BorderLayout.EAST);

        m_btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each %% pair produces a literal % wildcard, so typing moon gives like '%moon%'.
                // Single quotes are doubled so they match as literal characters.
                String strSQL = String.format("select id,fullpath from file where id in (select fileid from comment where comment like '%%%s%%')", m_text.getText().replace("'", "''"));
                DBOperator dbo = new DBOperator();
                ResultSet rs = dbo.Query(strSQL);
                List<File> lf = new ArrayList<File>();
                try {
                    while (rs.next()) {
                        File f = new File(rs.getString("fullpath"));
                        // drop records of files that no longer exist on disk
                        if (!f.exists()) {
                            DBOperator.Execute("delete from file where id=" + rs.getString("id"));
                        } else {
                            lf.add(f);
                        }
                    }
                    // Closing the query and loading the list both happen only when every row was
                    // read without an SQLException.
                    dbo.CloseQuery();

                    Global.getFListViewOperator().loadData(lf);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
        });

    }

}
