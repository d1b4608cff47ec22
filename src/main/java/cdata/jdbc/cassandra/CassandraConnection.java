package cdata.jdbc.cassandra;

import corecassandra.BaseConnection;
import corecassandra.ColumnInfo;
import corecassandra.ResultSource;
import JalneLia.Parent;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * JDBC connection for this driver; it makes this package's statements, result sets and metadata
 * for BaseConnection.
 */
public class CassandraConnection extends BaseConnection {

  CassandraConnection(Properties info) throws SQLException {
    super(info);
  }

  public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
    return new CassandraStatement(this, type, concurrency, holdability);
  }

  protected PreparedStatement createPreparedStatement(String sql, int type, int concurrency, int holdability, int generatedKeys) throws SQLException {
    return new CassandraPreparedStatement(sql, this, type, concurrency, holdability, generatedKeys);
  }

  protected ResultSet createResultSet(ResultSource source) throws SQLException {
    return new CassandraResultSet(source, this);
  }

  protected ResultSet createProcedureResultSet(ResultSource source) throws SQLException {
    return new CassandraSPResultSet(source, this);
  }

  protected ResultSetMetaData createMetaData(ColumnInfo[] columns, Parent parent) throws SQLException {
    return new CassandraResultSetMetaData(this, columns, parent);
  }

}
