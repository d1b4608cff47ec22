/*
 * Holds one parsed COPY statement as fixed values: the target table, its column list, the source
 * text and the option text left unparsed. The constructor sets each value once, and each getter
 * returns it unchanged.
 */
package JalneLia;

/**
 * A COPY statement: the table, its columns, the source text and the raw option text.
 */
public class CopyStatement extends SqlStatement
{
    private final TableReference table;
    private final NodeList<SqlExpression> columns;
    private final String source;
    private final String options;

    public CopyStatement(TableReference table, NodeList<SqlExpression> columns, String source, String options, SqlDialect dialect)
    {
        // The dialect is passed on to SqlStatement, and this class keeps no field of its own for
        // it.
        super(dialect);
        this.table = table;
        this.columns = columns;
        this.source = source;
        this.options = options;
    }

    public TableReference getTable()
    {
        return table;
    }

    public NodeList<SqlExpression> getColumns()
    {
        return columns;
    }

    public String getSource()
    {
        return source;
    }

    public String getOptions()
    {
        return options;
    }
}
