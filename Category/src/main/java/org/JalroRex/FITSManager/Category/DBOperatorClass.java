/*
 * Stores each file's categories, star level and comment in three tables and reads them back.
 * Writers look up the file's id through DBOperator and insert a file row when the lookup returns
 * -1, so a file can be tagged before it was ever indexed. Readers match on fullpath with
 * backslashes turned into slashes. Each query is opened and closed on the single shared DBOperator
 * field. The star level and the comment share one comment row per file.
 */
package org.JalroRex.FITSManager.Category;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.JalroRex.FITSManager.Util.DBOperator;

public class DBOperatorClass {

    private DBOperator m_dbo = new DBOperator();

    /**
     * Creates class (categories linked through parentid, which defaults to 0; generated ids start
     * at 1, so 0 matches no real row), fileinclass (file-to-category links) and comment (text and
     * star level per file).
     */
    static public void createTables() {
        String sql = "";
        sql = "CREATE TABLE class (" +
                "parentid bigint DEFAULT 0 NOT NULL," +
                "name character varying(500)," +
                "id bigint NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1))";
        DBOperator.Execute(sql);

        sql = "CREATE TABLE fileinclass (" +
                "id bigint NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)," +
                "fileid bigint NOT NULL," +
                "classid bigint NOT NULL)";
        DBOperator.Execute(sql);

        sql = "CREATE TABLE comment (" +
                "id bigint NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)," +
                "fileid bigint NOT NULL," +
                "type integer DEFAULT 1 NOT NULL," +
                "comment  character varying(6000)," +
                "level integer DEFAULT 0)";
        DBOperator.Execute(sql);
    }

    /**
     * Only regular files are accepted, so directories and missing paths return with no effect. The
     * level i is stored as given.
     */
    public void addFile2Star(File f, int i) {
        if (!f.isFile()) {
            return;
        }
        int fileid = DBOperator.getFileID(f);
        if (-1 == fileid) {
            fileid = DBOperator.insertFile(f, true);
        }

        String strSQL;
        // A result of -1 means the file has no comment row yet, so one is inserted. Otherwise
        // every comment row of this file has its level updated.
        int level = getFileStarLevel(fileid);
        if (-1 == level) {
            strSQL = String.format("insert into comment (fileid, level) values(%d,%d)", fileid, i);
        } else {
            strSQL = String.format("update comment set level=%d where fileid=%d", i, fileid);
        }
        DBOperator.Execute(strSQL);
    }

    /**
     * Returns the level of the first matching row, or -1 when the query returns null, finds no
     * row, or throws. A row created by setFileComment holds the column default of 0.
     */
    public int getFileStarLevel(int fileid) {
        int level = -1;
        String strSQL = String.format("select level from comment where fileid=%d", fileid);
        ResultSet rs = this.m_dbo.Query(strSQL);
        if (rs == null) {
            level = -1;
        } else {
            try {
                if (rs.next()) {
                    level = rs.getInt(1);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                level = -1;
            }
        }
        this.m_dbo.CloseQuery();
        return level;
    }

    /**
     * Same lookup keyed by path, so a path such as C:\a\b.fits is queried as C:/a/b.fits.
     */
    public int getFileStarLevel(String path) {
        int level = -1;
        String strSQL = String.format("select level from comment as c,file as f where f.fullpath='%s' and f.id=c.fileid", path.replace('\\', '/').replace("'", "''"));
        ResultSet rs = this.m_dbo.Query(strSQL);
        if (rs == null) {
            level = -1;
        } else {
            try {
                if (rs.next()) {
                    level = rs.getInt(1);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                level = -1;
            }
        }
        this.m_dbo.CloseQuery();
        return level;
    }

    public void addFile2Class(File f, int classID) {
        if (!f.isFile()) {
            return;
        }
        int fileid = DBOperator.getFileID(f);
        if (-1 == fileid) {
            fileid = DBOperator.insertFile(f, true);
        }
        // Each call inserts a new link without checking for an existing one, so two calls for the
        // same class add two rows.
        String strSQL = String.format("insert into fileinclass (fileid, classid) values(%d,%d)", fileid, classID);
        DBOperator.Execute(strSQL);
    }

    /**
     * Collects every class id linked to the file at path, in result order. Returns an empty list
     * when the query yields null.
     */
    public List<Integer> getFileClassIDs(String path) {
        List<Integer> ls = new ArrayList<Integer>();
        String strSQL = String.format("select c.classid from fileinclass as c,file as f where c.fileid=f.id and f.fullpath='%s'", path.replace('\\', '/').replace("'", "''"));
        ResultSet rs = this.m_dbo.Query(strSQL);
        if (rs == null) {
            return ls;
        }
        try {
            while (rs.next()) {
                ls.add(rs.getInt(1));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        this.m_dbo.CloseQuery();
        return ls;
    }

    public void setFileComment(File f, String comment) {
        int fid = DBOperator.getFileID(f);
        if (-1 == fid) {
            fid = DBOperator.insertFile(f, true);
        }

        String strSQL = String.format("select id from comment where fileid=%d", fid);
        try {
            ResultSet rs = this.m_dbo.Query(strSQL);
            // Doubling single quotes lets text such as it's sit inside the SQL string literal.
            comment = comment.replace("'", "''");
            // Inserts a row when the file has none yet. Otherwise it overwrites the comment of the
            // first row found and leaves the star level untouched.
            if (rs == null || !rs.next()) {
                strSQL = String.format("insert into comment (fileid,comment) values(%d,'%s')", fid, comment);
            } else {
                strSQL = String.format("update comment  set comment='%s' where id=%d", comment, rs.getInt("id"));
            }
            // The read is closed before the write runs.
            this.m_dbo.CloseQuery();
            DBOperator.Execute(strSQL);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when no row matches. A row created only by addFile2Star has a null comment, so
     * null is returned for it.
     */
    public String getFileComment(String path) {
        String strSQL = String.format("select comment from comment as c, file as f where c.fileid=f.id and f.fullpath='%s'", path.replace('\\', '/').replace("'", "''"));
        String strRe = "";
        try {
            ResultSet rs = this.m_dbo.Query(strSQL);
            if (rs.next()) {
                strRe = rs.getString("comment");
            }
            this.m_dbo.CloseQuery();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return strRe;
    }

}
