package JalneLia;

/**
 * The base of the SQL dialects: parses and formats the statements and clauses a dialect does not
 * handle itself.
 */
public abstract class SqlDialect
{
    public abstract String escapeText(String s, String quote, String escape) throws Exception;

    public abstract String formatColumnDefinition(ColumnDefinition column) throws Exception;

    public abstract ColumnDefinition parseColumnDefinition(TokenReader reader) throws Exception;

    // No statement has a dialect-specific form here; null lets the caller parse it.
    public SqlStatement parseStatement(TokenReader reader) throws Exception
    {
        return null;
    }

    // Quoted identifiers keep their text; unquoted ones are kept as written.
    public String normalizeIdentifier(Token token) throws Exception
    {
        return token.text;
    }

    public String quoteIdentifier(String name)
    {
        // Each double quote in the name is doubled before the name is quoted, so a"b is passed on
        // as a""b.
        return IdentifierFormat.STANDARD.quote(name.replace("\"", "\"\""));
    }

    // No other ALTER TABLE action is known here; null means it is not supported.
    public AlterAction parseAlterAction(TokenReader reader) throws Exception
    {
        return null;
    }

    /**
     * Only ADD of a constraint can be formatted here; any other action throws. The text begins
     * with a space, ready to follow the table name.
     */
    public String formatAlterAction(AlterAction action) throws Exception
    {
        if (!(action instanceof AddConstraintAction))
            throw new DialectException("SqlDialect", "The alter action " + action.getClass().getSimpleName() + " is not supported.");
        AddConstraintAction add = (AddConstraintAction) action;
        Constraint constraint = add.getConstraint();
        StringBuilder sb = new StringBuilder(" ADD");
        if (add.getName() != null)
            sb.append(" CONSTRAINT ").append(quoteIdentifier(add.getName().getName()));
        sb.append(' ').append(constraint.getKind()).append(" (");
        // A CHECK constraint holds its condition as text and is written as it is; key constraints
        // list their columns instead.
        if (constraint.getCondition() != null)
            sb.append(constraint.getCondition());
        else
        {
            for (int i = 0; i < constraint.getColumns().size(); i++)
                sb.append(i > 0 ? ", " : "").append(formatExpression(constraint.getColumns().get(i)));
        }
        return sb.append(')').toString();
    }

    // Without key columns there is no key clause.
    public String formatPrimaryKey(NodeList<ColumnDefinition> columns) throws Exception
    {
        return "";
    }

    public String formatExpression(SqlExpression expression) throws Exception
    {
        // Expressions are formatted through a context bound to this dialect.
        return FormatContext.forDialect(this).format(expression);
    }
}
