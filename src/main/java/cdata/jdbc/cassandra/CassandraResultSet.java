/*
 * Gives the Cassandra package a JDBC ResultSet type, with all row handling inherited from
 * BaseResultSet.
 */
package cdata.jdbc.cassandra;

import corecassandra.BaseConnection;
import corecassandra.BaseResultSet;
import corecassandra.ResultSource;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CassandraResultSet extends BaseResultSet implements ResultSet {

  /**
   * Package-private, so only code in this package creates these from a ResultSource.
   */
  CassandraResultSet(ResultSource source, BaseConnection connection) throws SQLException {
    super(source, connection);
  }

}
