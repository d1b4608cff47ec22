package cdata.jdbc.cassandra;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.sql.*;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class CassandraDriverTest {

  /**
   * Keyspace=jdbc_test lets the tests name table t without a keyspace prefix.
   */
  static final String URL = "jdbc:cassandra:Server=127.0.0.1;Port=9042;User=cassandra;Password=cassandra;Keyspace=jdbc_test";

  @BeforeAll
  static void createKeyspace() throws SQLException {
    // This connection omits Keyspace because jdbc_test may not exist yet, so the statements below
    // qualify the table name.
    try (Connection c = DriverManager.getConnection("jdbc:cassandra:Server=127.0.0.1;User=cassandra;Password=cassandra");
         Statement s = c.createStatement()) {
      // DDL yields no result set, so execute returns false.
      assertFalse(s.execute("CREATE KEYSPACE IF NOT EXISTS jdbc_test WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}"));
      s.execute("CREATE TABLE IF NOT EXISTS jdbc_test.t (id int PRIMARY KEY, name text, big bigint, d double, ok boolean, ts timestamp, u uuid, dec decimal, b blob, l list<int>)");
      // IF NOT EXISTS keeps a table left by an earlier run, so its rows are removed here to start
      // empty.
      s.execute("TRUNCATE jdbc_test.t");
    }
  }

  @AfterAll
  static void dropKeyspace() throws SQLException {
    try (Connection c = DriverManager.getConnection(URL)) {
      c.createStatement().execute("DROP KEYSPACE jdbc_test");
    }
  }

  @Test
  void queriesThroughDriverManager() throws SQLException {
    Connection c = DriverManager.getConnection(URL);
    Statement s = c.createStatement();
    // The driver reports 0 affected rows for a CQL insert.
    assertEquals(0, s.executeUpdate("INSERT INTO t (id, name, big, d, ok, ts, u, dec, b, l) VALUES (1, 'one', 9000000000, 1.5, true, '2024-01-02 03:04:05+0000', 5f3c0b6e-1d2a-4c55-9a3e-2b1f6a7e8d90, 12.34, 0x0102, [1, 2])"));
    s.executeUpdate("INSERT INTO t (id) VALUES (2)");
    ResultSet rs = s.executeQuery("SELECT id, name, big, d, ok, ts, u, dec, b, l FROM t WHERE id = 1");
    assertTrue(rs.next());
    assertEquals(1, rs.getInt(1));
    // Lookup by label ignores case: "NAME" finds column name.
    assertEquals("one", rs.getString("NAME"));
    assertEquals(9000000000L, rs.getLong("big"));
    assertEquals(1.5, rs.getDouble(4));
    assertTrue(rs.getBoolean("ok"));
    // 2024-01-02T03:04:05Z is 1704067200 s (2024-01-01) plus 97445 s, which is 1704164645 s, or
    // 1704164645000 ms.
    assertEquals(1704164645000L, rs.getTimestamp("ts").getTime());
    // getObject maps uuid to java.util.UUID, and list<int> to a List of Integer (see below).
    assertEquals(UUID.fromString("5f3c0b6e-1d2a-4c55-9a3e-2b1f6a7e8d90"), rs.getObject("u"));
    assertEquals(new BigDecimal("12.34"), rs.getBigDecimal("dec"));
    assertArrayEquals(new byte[] {1, 2}, rs.getBytes("b"));
    assertEquals(List.of(1, 2), rs.getObject(10));
    // findColumn is 1-based: dec is the eighth selected column.
    assertEquals(8, rs.findColumn("dec"));
    assertFalse(rs.next());

    // Metadata is still readable after next() has returned false.
    ResultSetMetaData md = rs.getMetaData();
    assertEquals(10, md.getColumnCount());
    assertEquals("name", md.getColumnLabel(2));
    assertEquals(Types.VARCHAR, md.getColumnType(2));
    assertEquals(Types.BIGINT, md.getColumnType(3));
    // getColumnTypeName returns the CQL type text, including its element type.
    assertEquals("list<int>", md.getColumnTypeName(10));
    assertEquals("t", md.getTableName(1));
    assertEquals("jdbc_test", md.getSchemaName(1));

    // Row 2 set only id, so name and big are null; a null bigint reads as 0 and wasNull then
    // reports true.
    rs = s.executeQuery("SELECT name, big FROM t WHERE id = 2");
    assertTrue(rs.next());
    assertNull(rs.getString(1));
    assertTrue(rs.wasNull());
    assertEquals(0, rs.getLong(2));
    assertTrue(rs.wasNull());
    c.close();
    assertTrue(c.isClosed());
    assertFalse(c.isValid(1));
  }

  @Test
  void preparedValuesNullsAndReexecution() throws SQLException {
    try (Connection c = DriverManager.getConnection(URL)) {
      PreparedStatement ins = c.prepareStatement("INSERT INTO t (id, name, big, d) VALUES (?, ?, ?, ?)");
      ins.setInt(1, 10);
      // A bound value needs no escaping for the apostrophe.
      ins.setString(2, "it's ten");
      ins.setNull(3, Types.BIGINT);
      // An Integer bound to the double column reads back as 2.0.
      ins.setObject(4, 2);
      assertEquals(0, ins.executeUpdate());
      // Parameter 4 is not set again, so row 11 keeps d = 2 from the first execution.
      ins.setInt(1, 11);
      ins.setString(2, "eleven");
      ins.setObject(3, 7L);
      ins.executeUpdate();

      PreparedStatement sel = c.prepareStatement("SELECT name, big, d FROM t WHERE id = ?");
      // Result metadata is available from the prepared statement before it is executed.
      assertEquals("big", sel.getMetaData().getColumnName(2));
      sel.setInt(1, 10);
      ResultSet rs = sel.executeQuery();
      assertTrue(rs.next());
      assertEquals("it's ten", rs.getString(1));
      rs.getLong(2);
      assertTrue(rs.wasNull());
      assertEquals(2.0, rs.getDouble(3));
      sel.setInt(1, 11);
      rs = sel.executeQuery();
      assertTrue(rs.next());
      assertEquals(7L, rs.getLong("big"));

      sel.clearParameters();
      // With no values bound, execution fails and the message names parameter 1.
      SQLException e = assertThrows(SQLException.class, sel::executeQuery);
      assertTrue(e.getMessage().contains("parameter 1"));
    }
  }

  @Test
  void readsBeyondOnePage() throws SQLException {
    // With PageSize=3, ten rows take four pages (3+3+3+1), so counting ten checks that later pages
    // are fetched.
    try (Connection c = DriverManager.getConnection(URL + ";PageSize=3")) {
      PreparedStatement ins = c.prepareStatement("INSERT INTO t (id, name) VALUES (?, ?)");
      for (int i = 100; i < 110; i++) {
        ins.setInt(1, i);
        ins.setString(2, "p" + i);
        ins.execute();
      }
      PreparedStatement sel = c.prepareStatement("SELECT id FROM t WHERE id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, ?)");
      sel.setInt(1, 109);
      ResultSet rs = sel.executeQuery();
      int n = 0;
      while (rs.next()) {
        n++;
      }
      assertEquals(10, n);
      rs = c.createStatement().executeQuery("SELECT id FROM t");
      n = 0;
      while (rs.next()) {
        n++;
      }
      // Rows written by other tests may also be in t, so only a lower bound holds.
      assertTrue(n >= 10);
    }
  }

  @Test
  void errors() throws SQLException {
    try (Connection c = DriverManager.getConnection(URL)) {
      Statement s = c.createStatement();
      SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT nosuch FROM t"));
      assertTrue(e.getMessage().contains("nosuch"), e.getMessage());
      // An INSERT produces no result set, so executeQuery throws.
      assertThrows(SQLException.class, () -> s.executeQuery("INSERT INTO t (id) VALUES (3)"));
      assertThrows(SQLException.class, () -> c.prepareStatement("SELECT * FROM nosuch").execute());
      // Only forward-only read-only statements are supported; requesting scrolling fails at
      // creation.
      assertThrows(SQLFeatureNotSupportedException.class, () -> c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY));
      ResultSet rs = s.executeQuery("SELECT id FROM t WHERE id = 1");
      // Before the first next() there is no current row.
      assertThrows(SQLException.class, () -> rs.getInt(1));
      rs.next();
      assertThrows(SQLFeatureNotSupportedException.class, () -> rs.updateInt(1, 5));
      // The result has one column, so index 2 is out of range.
      assertThrows(SQLException.class, () -> rs.getInt(2));
      assertThrows(SQLException.class, () -> rs.findColumn("nosuch"));
    }
    // A wrong password fails at connect time.
    assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:cassandra:Server=127.0.0.1;User=cassandra;Password=wrong"));
  }
}
