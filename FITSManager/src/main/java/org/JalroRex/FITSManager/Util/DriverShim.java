package org.JalroRex.FITSManager.Util;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A driver that hands every call to the driver it wraps. DriverManager only uses drivers that the
 * caller's class loader can see, and the database driver comes from a loader of its own.
 */
class DriverShim implements Driver {
	/**
	 * Set once in the constructor; every method below forwards to it unchanged.
	 */
	private Driver m_driver;

	DriverShim(Driver d) {
		m_driver = d;
	}

	public boolean acceptsURL(String url) throws SQLException {
		return m_driver.acceptsURL(url);
	}

	/**
	 * By the JDBC contract the wrapped driver returns null for a URL it does not accept, so
	 * DriverManager moves on to the next driver.
	 */
	public Connection connect(String url, Properties info) throws SQLException {
		return m_driver.connect(url, info);
	}

	public int getMajorVersion() {
		return m_driver.getMajorVersion();
	}

	public int getMinorVersion() {
		return m_driver.getMinorVersion();
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return m_driver.getPropertyInfo(url, info);
	}

	public boolean jdbcCompliant() {
		return m_driver.jdbcCompliant();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return m_driver.getParentLogger();
	}
}
