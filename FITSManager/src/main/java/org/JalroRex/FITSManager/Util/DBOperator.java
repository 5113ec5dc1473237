/*
 * Keeps one shared JDBC connection and runs SQL over it. The connection is opened lazily from
 * system settings, using a driver class loaded from a jar through its own class loader. If that
 * first connection throws an SQLException, it retries with create=true and builds the file table.
 * Instance methods keep the last statement and result set so CloseQuery can release them, while
 * static helpers run updates and read back generated ids. getFileID and insertFile store paths
 * with forward slashes and doubled quotes, so lookups match the stored rows.
 */
package org.JalroRex.FITSManager.Util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.JalroRex.FITSManager.GUILang;
import org.JalroRex.FITSManager.Global;
import org.JalroRex.FITSManager.SystemSetting;

public class DBOperator {

	/**
	 * Each Query or Query2 call on this instance replaces this pair, so CloseQuery only closes the
	 * one from the latest query.
	 */
	private ResultSet m_rs = null;
	private Statement m_smt = null;

	/**
	 * Shared by all instances and static helpers; null means it is not opened yet, a connection
	 * attempt failed, or closeDBConnection ran.
	 */
	private static Connection m_dbConn = null;

	public static Connection getDBConnection() {
		if (m_dbConn == null) {
			SystemSetting ss = Global.getSystemSetting();
			Properties prop = new Properties();
			// One URL for the first attempt and the create retry below.
			String strURL = ss.getStringValue("config/database/url", "jdbc:derby:FITSManagerDB");

			try {
				String strDrv = ss.getStringValue("config/database/driver", "org.apache.derby.jdbc.EmbeddedDriver");
				URL url;
				try {
					File f = new File(ss.getStringValue("config/database/driverFileURL", "./driver/derby.jar"));
					url = f.toURL();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					url = null;
				}
				// By standard delegation the parent loader is asked first, then the driver jar.
				URLClassLoader loader = new URLClassLoader(new URL[] { url }, DBOperator.class.getClassLoader());

				// the driver comes from a separate class loader, so it is registered through a shim
				Driver drv = (Driver) Class.forName(strDrv, true, loader).newInstance();
				DriverManager.registerDriver(new DriverShim(drv));

				prop.put("user", ss.getStringValue("config/database/user", ""));
				prop.put("password", ss.getStringValue("config/database/password", ""));

				// Any SQLException here, whatever its cause, leads to the create retry below.
				m_dbConn = DriverManager.getConnection(strURL, prop);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
				// retry with database creation and set up the tables
				prop.put("create", "true");
				try {
					// prop still holds whatever user and password were already put into it;
					// createBasicTables runs only when this second attempt succeeds.
					m_dbConn = DriverManager.getConnection(strURL, prop);

					createBasicTables(m_dbConn);

				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		// While the connection stays null, every call repeats the whole attempt and shows this
		// warning again.
		if (m_dbConn == null) {
			GUILang gui = Global.getGUILang();
			JOptionPane.showMessageDialog(null, gui.getStringValue("lang/common/info/cannotConnectDB",
					"Can't connect to any Database."), gui.getStringValue("lang/common/info/warning", "Warnning"),
					JOptionPane.WARNING_MESSAGE);
		}

		return m_dbConn;
	}

	/**
	 * Creates the file table, whose id is generated by the database from 1 upward; Insert reads
	 * that id back. Errors are only printed, so getDBConnection still keeps and returns the
	 * connection.
	 */
	private static void createBasicTables(Connection conn) {
		try (Statement smt = conn.createStatement()) {

			String sql = "";
			sql = "CREATE TABLE file (" + "id bigint NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY "
					+ "(START WITH 1, INCREMENT BY 1)," + "filesize bigint," + "datelastmodify TIMESTAMP,"
					+ "fullpath character varying(1000)," + "filename character varying(500))";
			smt.execute(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void closeDBConnection() {
		if (m_dbConn == null)
			return;
		try {
			m_dbConn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reset so the next getDBConnection opens a fresh connection.
		m_dbConn = null;
	}

	/**
	 * Returns null when there is no connection or the query fails; after reading the rows, call
	 * CloseQuery on the same instance.
	 */
	public ResultSet Query(String strSQL) {
		Connection conn = DBOperator.getDBConnection();
		if (conn == null)
			return null;

		try {
			m_smt = conn.createStatement();
			m_rs = m_smt.executeQuery(strSQL);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

		return m_rs;
	}

	/**
	 * Same as Query, except that an SQLException reaches the caller instead of becoming null.
	 */
	public ResultSet Query2(String strSQL) throws SQLException {
		Connection conn = getDBConnection();
		if (conn == null)
			return null;
		m_smt = conn.createStatement();

		m_rs = m_smt.executeQuery(strSQL);

		return m_rs;
	}

	/**
	 * fetchsize is passed to the driver as a hint for how many rows to fetch per round trip.
	 */
	public ResultSet Query(String strSQL, int fetchsize) {
		Connection conn = DBOperator.getDBConnection();
		if (conn == null)
			return null;

		try {
			m_smt = conn.createStatement();
			m_smt.setFetchSize(fetchsize);

			m_rs = m_smt.executeQuery(strSQL);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

		return m_rs;
	}

	public void CloseQuery() {
		try {
			if (m_rs != null)
				m_rs.close();
			if (m_smt != null)
				m_smt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the flag from Statement.execute, true only when the SQL yields a result set, so a
	 * successful INSERT or UPDATE returns false just like a failure.
	 */
	public static Boolean Execute(String strSQL) {
		Connection conn = DBOperator.getDBConnection();
		if (conn == null)
			return false;

		Boolean result = false;
		try {
			Statement smt = conn.createStatement();
			result = smt.execute(strSQL);
			smt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs strSQL, then reads IDENTITY_VAL_LOCAL for this connection. The select yields one row
	 * per table row, all holding the same value, so only the first is read. For example, three
	 * rows after inserting id 3 give three rows of 3. Returns -1 without a connection or on error.
	 */
	public static int Insert(String strSQL, String strTable, String col) {
		Connection conn = DBOperator.getDBConnection();
		if (conn == null)
			return -1;

		try {
			Statement smt = conn.createStatement();
			smt.execute(strSQL);

			ResultSet rs = smt.executeQuery("select IDENTITY_VAL_LOCAL() from " + strTable);
			int result = 0;
			if (rs.next())
				result = rs.getInt(1);
			rs.close();
			smt.close();
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * The path is normalized as in insertFile, so C:\data\a'b.fits is looked up as
	 * C:/data/a''b.fits. Returns the stored id, or the id of a newly inserted row, or -1.
	 */
	public static int getFileID(File f) {
		String path = f.getAbsolutePath();
		String strSQL = String.format("select id from file where fullpath='%s'",
				path.replace('\\', '/').replace("'", "''"));

		Connection conn = DBOperator.getDBConnection();
		int id = -1;
		if (conn == null) {
			return id;
		}

		try {
			Statement smt = conn.createStatement();
			smt.setFetchSize(1);
			ResultSet rs = smt.executeQuery(strSQL);
			if (rs.next())
				id = rs.getInt(1);
			else {
				id = insertFile(f, true);
			}
			smt.close();
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * With isGetID set, the new id comes from Insert; otherwise the row is written through Execute
	 * and -1 is returned.
	 */
	public static int insertFile(File f, boolean isGetID) {
		// The timestamp is written in java.sql.Timestamp's text form, which Derby reads as a
		// TIMESTAMP.
		Date date = new Date(f.lastModified());
		// insert file information
		String strSQL = String.format(
				"insert into file( filesize,datelastmodify,fullpath,filename) values(%d,'%s','%s','%s')", f.length(),
				new Timestamp(date.getTime()), f.getAbsolutePath().replace('\\', '/').replace("'", "''"),
				f.getName().replace("'", "''"));
		if (isGetID) {
			return DBOperator.Insert(strSQL, "file", "id");
		} else {
			DBOperator.Execute(strSQL);
			return -1;
		}
	}

}
