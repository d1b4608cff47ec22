/*
 * Gives the Cassandra package a JDBC PreparedStatement type with no behaviour of its own, since
 * all statement handling is inherited from BasePreparedStatement.
 */
package cdata.jdbc.cassandra;

import corecassandra.BaseConnection;
import corecassandra.BasePreparedStatement;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class CassandraPreparedStatement extends BasePreparedStatement implements PreparedStatement {

  public CassandraPreparedStatement(String sql, BaseConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int generatedKeys) throws SQLException {
    // Forwards all six arguments unchanged, including the caller's generatedKeys value.
    super(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability, generatedKeys);
  }

}
