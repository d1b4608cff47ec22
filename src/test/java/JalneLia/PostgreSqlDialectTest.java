/*
 * Checks the PostgreSQL SQL dialect: parsing COPY statements and ALTER TABLE actions from a
 * TokenReader, and formatting column definitions, primary keys, alter actions and function-call
 * expressions back into SQL. The shared ColumnDdlBuilder and DialectUtilities helpers are checked
 * as well. alter parses and formats in one step, so each case shows what survives a round trip.
 * Identifiers are written double-quoted with embedded quotes doubled, and unquoted names come out
 * lower-cased.
 */
package JalneLia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PostgreSqlDialectTest
{
    final PostgreSqlDialect pg = new PostgreSqlDialect();

    String alter(String sql) throws Exception
    {
        // parseAlterAction returns null for actions it does not handle, and that null is passed on
        // without formatting.
        AlterAction action = pg.parseAlterAction(new TokenReader(sql));
        return action == null ? null : pg.formatAlterAction(action);
    }

    /**
     * autoIncrement is a string; "1" requests an auto-incrementing column below, and null leaves
     * it off.
     */
    static ColumnDefinition column(String name, String type, String autoIncrement)
    {
        ColumnDefinition c = new ColumnDefinition();
        c.name = name;
        c.dataType = type;
        c.autoIncrement = autoIncrement;
        return c;
    }

    static FunctionCall call(String name, SqlExpression... args)
    {
        NodeList<SqlExpression> list = new NodeList<>();
        for (SqlExpression a : args)
            list.add(a);
        return new FunctionCall(name, list);
    }

    @Test
    void parsesCopy() throws Exception
    {
        // Quoted identifiers keep their quotes and case; the text after WITH is kept as one
        // options string.
        CopyStatement copy = (CopyStatement) pg.parseStatement(new TokenReader("COPY public.t (a, \"B\") FROM '/tmp/x.csv' WITH CSV HEADER"));
        assertEquals("public.t", copy.getTable().getSchema() + "." + copy.getTable().getName());
        assertEquals("a", ((ColumnReference) copy.getColumns().get(0)).getName());
        assertEquals("\"B\"", ((ColumnReference) copy.getColumns().get(1)).getName());
        assertEquals("/tmp/x.csv|CSV HEADER", copy.getSource() + "|" + copy.getOptions());

        copy = (CopyStatement) pg.parseStatement(new TokenReader("copy T from 'f'"));
        // The unquoted T is lower-cased.
        assertEquals("t", copy.getTable().getName());
        // Without a column list, the columns hold a single AllColumns entry.
        assertInstanceOf(AllColumns.class, copy.getColumns().get(0));
        // Statements other than COPY give null rather than an error.
        assertNull(pg.parseStatement(new TokenReader("SELECT 1")));
        assertTrue(assertThrows(DialectException.class, () -> pg.parseStatement(new TokenReader("COPY"))).getMessage()
            .startsWith("Expected table name"));
    }

    @Test
    void roundTripsAlterActions() throws Exception
    {
        String[][] cases = {
            { "ADD COLUMN c integer DEFAULT 0", " ADD COLUMN \"c\" integer" },
            { "ADD \"C d\" numeric(10,2) PRIMARY KEY", " ADD COLUMN \"C d\" numeric(10,2)" },
            { "ADD CONSTRAINT Pk PRIMARY KEY (a, \"B\")", " ADD CONSTRAINT \"pk\" PRIMARY KEY (\"a\", \"B\")" },
            { "ADD UNIQUE (a)", " ADD UNIQUE (\"a\")" },
            { "ADD CHECK (a > (1 + 2))", " ADD CHECK (a > (1 + 2))" },
            { "ALTER COLUMN a TYPE numeric(10,2)", " ALTER COLUMN \"a\" SET DATA TYPE numeric(10,2)" },
            { "ALTER a SET DATA TYPE bigint", " ALTER COLUMN \"a\" SET DATA TYPE bigint" },
            { "DROP COLUMN IF EXISTS a", " DROP COLUMN IF EXISTS \"a\"" },
            { "DROP A", " DROP COLUMN \"a\"" },
            { "RENAME TO t2", " RENAME TO \"t2\"" },
            { "RENAME COLUMN a TO b", " RENAME COLUMN \"a\" TO \"b\"" },
            { "RENAME a TO \"B\"", " RENAME COLUMN \"a\" TO \"B\"" },
        };
        for (String[] c : cases)
            assertEquals(c[1], alter(c[0]), c[0]);
        // SET TYPE without DATA, and OWNER TO, are not parsed and give null.
        assertNull(alter("ALTER a SET TYPE int"));
        assertNull(alter("OWNER TO x"));
        // Foreign keys, an unclosed parenthesis and IF without EXISTS throw instead.
        assertThrows(DialectException.class, () -> alter("ADD CONSTRAINT x FOREIGN KEY (a)"));
        assertThrows(DialectException.class, () -> alter("ADD CHECK (a > 0"));
        assertThrows(DialectException.class, () -> alter("DROP IF a"));
    }

    @Test
    void formatsColumnsKeysAndExpressions() throws Exception
    {
        // An auto-incrementing integer becomes serial and BIGINT becomes bigserial; any other type
        // cannot auto-increment.
        assertEquals("\"id\" serial", pg.formatColumnDefinition(column("id", "integer", "1")));
        assertEquals("\"id\" bigserial", pg.formatColumnDefinition(column("id", "BIGINT", "1")));
        assertThrows(DialectException.class, () -> pg.formatColumnDefinition(column("id", "text", "1")));
        ColumnDefinition a = column("a\"b", "int", null);
        a.defaultValue = "7";
        // The quote inside a"b is doubled when the name is quoted, and the default follows the
        // type.
        assertEquals("\"a\"\"b\" int DEFAULT 7", pg.formatColumnDefinition(a));

        NodeList<ColumnDefinition> columns = new NodeList<>();
        columns.add(a);
        // With no primary-key columns the result is empty; flagged columns are listed in order.
        assertEquals("", pg.formatPrimaryKey(columns));
        a.primaryKey = true;
        columns.add(column("c", "int", null));
        columns.get(1).primaryKey = true;
        assertEquals("PRIMARY KEY(\"a\"\"b\", \"c\")", pg.formatPrimaryKey(columns));

        // negate becomes a unary minus over its quoted arguments in parentheses, with a
        // table-qualified column written as "t"."b"; with no arguments the result is null.
        assertEquals("-(\"a\", \"t\".\"b\")", pg.formatExpression(call("negate", new ColumnReference("a"),
            new ColumnReference(new TableReference("t"), "b"))));
        assertNull(pg.formatExpression(call("NEGATE")));
    }

    @Test
    void buildsColumnDdl() throws Exception
    {
        ColumnDdlBuilder b = new ColumnDdlBuilder();
        ColumnDefinition c = b.parseColumnDefinition(new TokenReader("\"name\" varchar(20) PRIMARY KEY NOT NULL"));
        // The builder keeps NOT NULL but leaves out the inline PRIMARY KEY, which formatPrimaryKey
        // emits separately.
        assertEquals(" \"name\" varchar(20) NOT NULL", b.formatColumnDefinition(c));
        NodeList<ColumnDefinition> columns = new NodeList<>();
        columns.add(c);
        // Altering a column writes SET DATA TYPE followed by the full definition, while a drop
        // action gives null.
        assertEquals(" ALTER COLUMN \"name\" SET DATA TYPE varchar(20) NOT NULL", b.formatAlterAction(new AlterColumnAction(columns)));
        assertNull(b.formatAlterAction(new DropColumnAction(columns, false)));
        assertEquals("PRIMARY KEY(\"name\")", b.formatPrimaryKey(columns));
        // Function names match regardless of case.
        assertEquals("-(\"q\")", b.formatExpression(call("Negate", new ColumnReference("q"))));

        ColumnDefinition d = b.parseColumnDefinition(new TokenReader("n numeric(8, 3)"));
        // Spaces inside the type parameters are removed.
        assertEquals(" \"n\" numeric(8,3)", b.formatColumnDefinition(d));
        assertEquals(" \"n\" numeric(8,3)", DialectUtilities.buildColumnDefinition(d, b));
        d.name = "\"x\"\"y\"";
        d.primaryKey = true;
        // buildColumnDefinition adds PRIMARY KEY for a flagged column and keeps a name that is
        // already quoted as it stands.
        assertEquals(" \"x\"\"y\" numeric(8,3) PRIMARY KEY", DialectUtilities.buildColumnDefinition(d, b));
    }

    @Test
    void parsesTypeSpecs() throws Exception
    {
        String[] types = { "double", "double precision", "int" };
        TokenReader r = new TokenReader("Double Precision(5) double int");
        // Type names match without regard to case, the two-word double precision matches in full,
        // and the reader moves past each match so the next call reads the following type.
        TypeSpec t = DialectUtilities.parseTypeSpec(r, types);
        assertEquals("double precision", t.getName());
        assertArrayEquals(new String[] { "5" }, t.getParameters());
        assertEquals("double", DialectUtilities.parseTypeSpec(r, types).getName());
        assertEquals("int", DialectUtilities.parseTypeSpec(r, types).getName());
        // A name missing from the list fails; with a null list numeric is accepted, and its
        // parameters are read even without the closing parenthesis.
        assertThrows(ProcessingException.class, () -> DialectUtilities.parseTypeSpec(new TokenReader("text"), types));
        assertArrayEquals(new String[] { "10", "2" }, DialectUtilities.parseTypeSpec(new TokenReader("numeric(10, 2"), null).getParameters());
    }
}
