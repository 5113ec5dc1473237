/*
 * Handles SQL access to the directory table: it creates the table, lists stored paths that still
 * exist on disk, inserts a directory row and looks up a row id by path. Paths are written with
 * forward slashes, and single quotes are doubled so that a path can sit inside an SQL string
 * literal.
 */
package org.JalroRex.FITSManager.DirectoriesList;

import java.io.File;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.JalroRex.FITSManager.Util.DBOperator;

public class DBOperatorDirectories{
	private DBOperator m_dbo = new DBOperator();

	public static void createTables(){
		String sql = "";
		sql = "CREATE TABLE directory (" +
				"id bigint NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)," +
				"datelastmodify TIMESTAMP," +
				"isindexed int default 0," +
				"fullpath character varying(1000)," +
				"parentid bigint" +
				")";
		DBOperator.Execute(sql);
	}
	
	/**
	 * Rows whose folder no longer exists are skipped. If a SQL error occurs, the files read before
	 * it are still returned.
	 */
	public static ArrayList<File> getDirList(){
		ArrayList<File> alf = new ArrayList<File>();
		String sql = "select fullpath from directory";
		DBOperator d = new DBOperator();
		ResultSet rs = d.Query(sql);
		try {
			while(rs.next()){
				File f = new File(rs.getString(1));
				if(f.exists()){
					alf.add(f);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		d.CloseQuery();
		
		return alf;
	}
	
	/**
	 * Returns the generated id only when isGetID is true. Otherwise, and for a null file, it
	 * returns -1. The stored timestamp is the file's last-modified time.
	 */
	public static int insertDirectory(File f, boolean isGetID){
		if(f == null){
			return -1;
		}
		Date d = new Date(f.lastModified());
		String strSQL = String.format("insert into directory(" +
				" datelastmodify,fullpath)" +
				" values('%s','%s')"
				, new Timestamp(d.getTime()), f.getAbsolutePath().replace('\\','/').replace("'", "''")
				);
		if(isGetID){
			return DBOperator.Insert(strSQL, "directory", "id");
		}else{
			DBOperator.Execute(strSQL);
		}
		return -1;
	}

	/**
	 * Backslashes are converted first so the path matches the form used when rows are inserted.
	 * Returns -1 when no row matches or the query yields no result set.
	 */
	public int getdirectoryID(String path){
		String strSQL = String.format("select id from directory where fullpath='%s'", path.replace('\\', '/').replace("'", "''"));
		
		ResultSet rs = m_dbo.Query(strSQL);
		
		int id=-1;
		try {
			if(rs!=null && rs.next()){
				id = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		m_dbo.CloseQuery();
		
		return id;
	}

}
