/*
 * Opens a JDBC connection, creates the example keyspace and fruit table when they are absent, and
 * inserts three rows through one reused prepared statement. It then selects all rows and prints a
 * tab-separated header of column labels, followed by one line per row; try-with-resources closes
 * the connection.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Connects to the Cassandra test server through DriverManager, fills a table with a prepared
 * statement and prints its column names and rows.
 */
public class QueryExample {

  public static void main(String[] args) throws Exception {
    // DriverManager picks the driver that accepts this jdbc:cassandra prefix; server, port and
    // login go as semicolon-separated pairs.
    String url = "jdbc:cassandra:Server=127.0.0.1;Port=9042;User=cassandra;Password=cassandra";
    try (Connection conn = DriverManager.getConnection(url)) {
      Statement stmt = conn.createStatement();
      // IF NOT EXISTS lets the example run again without failing on what an earlier run created.
      stmt.execute("CREATE KEYSPACE IF NOT EXISTS example WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}");
      stmt.execute("CREATE TABLE IF NOT EXISTS example.fruit (id int PRIMARY KEY, name text, price decimal)");

      PreparedStatement insert = conn.prepareStatement("INSERT INTO example.fruit (id, name, price) VALUES (?, ?, ?)");
      String[] names = {"apple", "banana", "cherry"};
      for (int i = 0; i < names.length; i++) {
        insert.setInt(1, i + 1);
        insert.setString(2, names[i]);
        // The price is 1.25 times the id, so apple is 1.25, banana 2.50 and cherry 3.75.
        insert.setBigDecimal(3, new java.math.BigDecimal("1.25").multiply(java.math.BigDecimal.valueOf(i + 1)));
        insert.executeUpdate();
      }

      ResultSet rs = stmt.executeQuery("SELECT id, name, price FROM example.fruit");
      ResultSetMetaData md = rs.getMetaData();
      StringBuilder header = new StringBuilder();
      for (int c = 1; c <= md.getColumnCount(); c++) {
        // The tab goes before every label but the first.
        header.append(c > 1 ? "\t" : "").append(md.getColumnLabel(c));
      }
      System.out.println(header);
      while (rs.next()) {
        System.out.println(rs.getInt("id") + "\t" + rs.getString("name") + "\t" + rs.getBigDecimal("price"));
      }
    }
  }
}
