/*
 * Names a column by a plain name or qualified by a table reference; the one-argument constructor
 * leaves the table null for an unqualified name.
 */
package JalneLia;

/**
 * A column name, optionally of a given table.
 */
public class ColumnReference extends SqlExpression
{
    private final TableReference table;
    private final String name;

    public ColumnReference(TableReference table, String name)
    {
        this.table = table;
        this.name = name;
    }

    public ColumnReference(String name)
    {
        this(null, name);
    }

    public TableReference getTable()
    {
        return table;
    }

    public String getName()
    {
        return name;
    }
}
