/*
 * Turns column references, star selections and function calls into SQL text for one dialect. A
 * column or star gets its table's quoted name and a dot in front when it has a table. Each name is
 * escaped by the dialect with the quoter's opening and closing texts, then wrapped by the quoter.
 * Function arguments go to the dialect's own formatExpression, not back through this method.
 */
package JalneLia;

/**
 * Formats expressions as SQL text for a dialect, quoting identifiers with a chosen format.
 */
public class FormatContext
{
    private final SqlDialect dialect;
    /**
     * STANDARD until setQuoter is called; quoteName reads the field on each call, so a change
     * affects every later format.
     */
    private IdentifierFormat quoter = IdentifierFormat.STANDARD;

    private FormatContext(SqlDialect dialect)
    {
        this.dialect = dialect;
    }

    public static FormatContext forDialect(SqlDialect dialect)
    {
        return new FormatContext(dialect);
    }

    public void setQuoter(IdentifierFormat quoter)
    {
        this.quoter = quoter;
    }

    public String format(SqlExpression expression) throws Exception
    {
        if (expression instanceof ColumnReference)
        {
            ColumnReference column = (ColumnReference) expression;
            return qualifier(column.getTable()) + quoteName(column.getName());
        }
        if (expression instanceof AllColumns)
            return qualifier(((AllColumns) expression).getTable()) + "*";
        if (expression instanceof FunctionCall)
        {
            FunctionCall call = (FunctionCall) expression;
            StringBuilder sb = new StringBuilder(call.getName()).append('(');
            for (int i = 0; i < call.getArguments().size(); i++)
            {
                if (i > 0)
                    sb.append(", ");
                sb.append(dialect.formatExpression(call.getArguments().get(i)));
            }
            return sb.append(')').toString();
        }
        // Any other expression kind fails, and the message names its simple class name.
        throw new DialectException("FormatContext", "The expression " + expression.getClass().getSimpleName() + " cannot be formatted.");
    }

    private String qualifier(TableReference table) throws Exception
    {
        // An unqualified reference gets an empty prefix, so with STANDARD column a gives "a", and
        // with table t it gives "t"."a".
        return table == null ? "" : quoteName(table.getName()) + ".";
    }

    private String quoteName(String name) throws Exception
    {
        // The quoter's opening and closing texts; STANDARD gives a double quote on both sides.
        String[] quotes = quoter.getQuotes();
        return quoter.quote(dialect.escapeText(name, quotes[0], quotes[1]));
    }
}
