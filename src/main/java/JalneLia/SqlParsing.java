/*
 * Static helpers that the statement parsers call with a TokenReader positioned at a table name, a
 * column name or a constraint. They consume tokens in order, resolve each name through the
 * dialect, and report syntax errors through reader.error.
 */
package JalneLia;

/**
 * Parses the names and clauses the dialects share.
 */
final class SqlParsing
{
    private SqlParsing()
    {
    }

    // [catalog.][schema.]name; at the end of the text the name is empty.
    static TableReference parseTableName(TokenReader reader, SqlDialect dialect) throws Exception
    {
        // At most three parts; a fourth token is read and then rejected before it is stored.
        String[] parts = new String[3];
        int count = 0;
        do
        {
            if (count > 0)
                reader.next(); // consume "."
            Token token = reader.next();
            if (count == 3)
                throw reader.error("Too many name parts at '" + token.text + "'.");
            parts[count++] = DialectUtilities.resolveName(token, dialect);
        } while (reader.peek().is("."));
        // Parts fill from the left, so the last one is the name and the one before it the schema:
        // a.b gives schema a and name b, and a.b.c also gives catalog a.
        return new TableReference(count > 2 ? parts[0] : null, count > 1 ? parts[count - 2] : null, parts[count - 1]);
    }

    static ColumnReference parseColumnReference(TokenReader reader, SqlDialect dialect) throws Exception
    {
        return new ColumnReference(DialectUtilities.resolveName(reader.next(), dialect));
    }

    // PRIMARY KEY (columns), UNIQUE (columns) or CHECK (condition).
    static Constraint parseConstraint(TokenReader reader, ConstraintContext context) throws Exception
    {
        Token token = reader.next();
        if (token.is("PRIMARY") || token.is("UNIQUE"))
        {
            String kind = token.is("PRIMARY") ? "PRIMARY KEY" : "UNIQUE";
            if (token.is("PRIMARY"))
                reader.expect("KEY");
            reader.expect("(");
            NodeList<ColumnReference> columns = new NodeList<>();
            do
            {
                // Each column must be followed by a comma, to continue, or by the closing
                // parenthesis.
                columns.add(parseColumnReference(reader, context.dialect));
                token = reader.next();
            } while (token.is(","));
            if (!token.is(")"))
                throw reader.error("Expected ) but found '" + token.text + "'.");
            return new Constraint(kind, columns, null);
        }
        if (token.is("CHECK"))
        {
            reader.expect("(");
            // CHECK keeps its condition as raw text between reader positions. Nested parentheses
            // raise depth, and end is updated before each read, so CHECK (a > (b + 1)) yields "a >
            // (b + 1)".
            int start = reader.getPosition(), end = start;
            for (int depth = 0; ; end = reader.getPosition())
            {
                token = reader.next();
                // A Null token type marks the end of the input.
                if (token.type == TokenType.Null)
                    throw reader.error("Expected ) but the statement ended.");
                if (token.is("("))
                    depth++;
                else if (token.is(")") && depth-- == 0)
                    break;
            }
            // trim drops the whitespace that lies between the parentheses and the condition.
            return new Constraint("CHECK", null, reader.getText().substring(start, end).trim());
        }
        throw reader.error("Expected PRIMARY KEY, UNIQUE or CHECK but found '" + token.text + "'.");
    }
}
