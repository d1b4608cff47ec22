/*
 * Exercises the ExecSP table-valued function through JDBC against a local Cassandra node on port
 * 9042. A keyspace with two Java user-defined functions is created once before all tests and
 * dropped after all of them. Each test calls those functions through ExecSP, either executing the
 * query or only describing it with getMetaData. Every test and assertError share the static
 * connection, so they depend on createFunction having run first and on dropKeyspace running last.
 */
package JalneLia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExecSpFunctionTest
{
    static final String URL = "jdbc:cassandra:Server=127.0.0.1;Port=9042;User=cassandra;Password=cassandra";
    /**
     * Opened in createFunction and closed only in dropKeyspace; every test and assertError use it.
     */
    static Connection c;

    @BeforeAll
    static void createFunction() throws SQLException
    {
        c = DriverManager.getConnection(URL);
        Statement s = c.createStatement();
        s.execute("CREATE KEYSPACE IF NOT EXISTS execsp_test WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}");
        // RETURNS NULL ON NULL INPUT makes add2 yield null without running when either argument is
        // null; a + b on 20 and 22 gives the 42 checked below.
        s.execute("CREATE OR REPLACE FUNCTION execsp_test.add2(a int, b int) RETURNS NULL ON NULL INPUT RETURNS int LANGUAGE java AS 'return a + b;'");
        // CALLED ON NULL INPUT lets greet run even with null arguments; it joins the text and the
        // count with '#', so ("it's", 9) gives "it's#9".
        s.execute("CREATE OR REPLACE FUNCTION execsp_test.greet(who text, times int) CALLED ON NULL INPUT RETURNS text LANGUAGE java AS 'return who + \"#\" + times;'");
    }

    @AfterAll
    static void dropKeyspace() throws SQLException
    {
        // Dropping the keyspace removes both functions with it, and the CREATE statements above
        // then rebuild everything on the next run.
        c.createStatement().execute("DROP KEYSPACE execsp_test");
        c.close();
    }

    @Test
    void runsAndDescribesFunction() throws SQLException
    {
        ResultSet rs = c.createStatement().executeQuery("SELECT * FROM ExecSP('execsp_test.add2', 20, 22)");
        assertTrue(rs.next());
        // The single output column is labelled with the unqualified function name, add2, not the
        // qualified name passed to ExecSP.
        assertEquals(42, rs.getInt("add2"));
        assertFalse(rs.next());

        // getMetaData on a prepared statement describes the output without executing it, giving
        // one INTEGER column.
        ResultSetMetaData md = c.prepareStatement("SELECT * FROM ExecSP('execsp_test.add2', 1, 2)").getMetaData();
        assertEquals(1, md.getColumnCount());
        assertEquals("add2", md.getColumnLabel(1));
        assertEquals(Types.INTEGER, md.getColumnType(1));
        // An alias in the select list replaces the column label.
        assertEquals("total", c.prepareStatement("SELECT add2 AS total FROM ExecSP('execsp_test.add2', 1, 2)").getMetaData().getColumnLabel(1));
    }

    @Test
    void markersTakeTheStatementValuesInOrder() throws SQLException
    {
        PreparedStatement ps = c.prepareStatement("SELECT * FROM ExecSP('execsp_test.greet', ?, ?)");
        ps.setMaxRows(1);
        // Only the second marker is bound, so execution fails on parameter 1; markers are numbered
        // from 1 in the order they follow the function name.
        ps.setInt(2, 9);
        assertEquals("No value is set for parameter 1.", assertThrows(SQLException.class, ps::executeQuery).getMessage());
        // The apostrophe checks that a bound text value reaches the function intact.
        ps.setString(1, "it's");
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next());
        assertEquals("it's#9", rs.getString(1));
    }

    @Test
    void unqualifiedNameRunsUnderTheKeyspaceWithItsAlias() throws SQLException
    {
        // Keyspace=execsp_test sets the default keyspace that resolves the bare name add2.
        try (Connection k = DriverManager.getConnection(URL + ";Keyspace=execsp_test"))
        {
            ResultSet rs = k.createStatement().executeQuery("SELECT add2 AS total FROM ExecSP('add2', 4, 4)");
            assertTrue(rs.next());
            assertEquals(8, rs.getInt("total"));
        }
    }

    @Test
    void errors()
    {
        assertError("There are no parameters specified in the ExecSP TableValueFunction.", "SELECT * FROM ExecSP()", false);
        assertError("The first parameter of TableValueFunction ExecSP should be the procedure name.", "SELECT * FROM ExecSP('', 1)", false);
        // add2 takes two arguments, and the function name counts as a parameter, so the limit is 3
        // and four entries exceed it.
        assertError("Invalid parameters. The table value function add2 should have no more than 3 parameters.", "SELECT * FROM ExecSP('execsp_test.add2', 1, 2, 3)", false);
        // An unknown column is reported when the statement is only described, before anything
        // runs.
        assertError("The column [nope] does not exist.", "SELECT nope FROM ExecSP('execsp_test.add2', 1, 2)", true);
        // A function that does not exist cannot be described from its signature, so describing it
        // fails with this message unless schema-only queries are enabled.
        assertError("The procedure 'none' is dynamic and must be executed multiple times to determine its outputs. Enable the 'EnableExecSpSchemaOnlyQuery' connection property if you want to allow this.",
            "SELECT * FROM ExecSP('execsp_test.none')", true);
        assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM ExecSP('execsp_test.none')"));
    }

    private static void assertError(String message, String sql, boolean describe)
    {
        SQLException e = assertThrows(SQLException.class, () ->
        {
            // describe picks between reading prepared metadata and plain execution, so each
            // message is checked on the path that produces it.
            if (describe)
                c.prepareStatement(sql).getMetaData();
            else
                c.createStatement().executeQuery(sql);
        });
        assertEquals(message, e.getMessage());
    }
}
