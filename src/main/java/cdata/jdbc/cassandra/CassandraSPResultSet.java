/*
 * Gives the Cassandra package a JDBC ResultSet type for procedure results, with all behaviour
 * inherited from BaseProcedureResultSet.
 */
package cdata.jdbc.cassandra;

import corecassandra.BaseConnection;
import corecassandra.BaseProcedureResultSet;
import corecassandra.ResultSource;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CassandraSPResultSet extends BaseProcedureResultSet implements ResultSet {

  /**
   * Package-private, and source and connection go unchanged to the superclass.
   */
  CassandraSPResultSet(ResultSource source, BaseConnection connection) throws SQLException {
    super(source, connection);
  }

}
