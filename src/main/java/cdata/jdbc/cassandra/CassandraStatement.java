package cdata.jdbc.cassandra;

import corecassandra.BaseConnection;
import corecassandra.BaseStatement;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Plain JDBC statement for this driver; execution is inherited from BaseStatement.
 */
public class CassandraStatement extends BaseStatement implements Statement {

  public CassandraStatement(BaseConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    // NO_GENERATED_KEYS is always passed, unlike the prepared statement, which forwards the
    // caller's generatedKeys value.
    super(connection, NO_GENERATED_KEYS, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

}
