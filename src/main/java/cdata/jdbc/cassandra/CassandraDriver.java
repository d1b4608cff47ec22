package cdata.jdbc.cassandra;

import JalneLia.DriverInfo;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver: a URL is the prefix followed by Name=Value; pairs, which add to the given
 * properties.
 */
public class CassandraDriver implements Driver {

  // DriverManager only loads the class named in META-INF/services; the driver registers itself.
  static {
    try {
      DriverManager.registerDriver(new CassandraDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    Properties props = new Properties();
    if (info != null) {
      props.putAll(info);
    }
    for (String pair : url.substring(DriverInfo.urlPrefix.length()).split(";")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        props.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
      } else if (!pair.isBlank()) {
        throw new SQLException("The connection string part '" + pair + "' is not of the form Name=Value.");
      }
    }
    return new CassandraConnection(props);
  }

  public boolean acceptsURL(String url) {
    return url != null && url.regionMatches(true, 0, DriverInfo.urlPrefix, 0, DriverInfo.urlPrefix.length());
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return Integer.parseInt(DriverInfo.getBuildInfo("Version").split("\\.")[0]);
  }

  public int getMinorVersion() {
    return Integer.parseInt(DriverInfo.getBuildInfo("Version").split("\\.")[1]);
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }

}
