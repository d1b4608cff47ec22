package JalneLia;

/**
 * All the columns of a table ("*").
 */
public class AllColumns extends SqlExpression
{
    /**
     * The table whose columns the star stands for.
     */
    private final TableReference table;

    public AllColumns(TableReference table)
    {
        this.table = table;
    }

    public TableReference getTable()
    {
        return table;
    }
}
