/*
 * Gives the Cassandra package a JDBC ResultSetMetaData type that delegates everything to
 * BaseResultSetMetaData, built from a connection, a ColumnInfo array and a Parent.
 */
package cdata.jdbc.cassandra;

import corecassandra.BaseConnection;
import corecassandra.BaseResultSetMetaData;
import corecassandra.ColumnInfo;
import JalneLia.Parent;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class CassandraResultSetMetaData extends BaseResultSetMetaData implements ResultSetMetaData {

  /**
   * Package-private, and every argument passes through unchanged.
   */
  CassandraResultSetMetaData(BaseConnection connection, ColumnInfo[] columns, Parent parent) throws SQLException {
    super(connection, columns, parent);
  }

}
