package JalneLia;

/**
 * A table constraint: its kind ("PRIMARY KEY", "UNIQUE", "CHECK") with its columns, or for CHECK
 * the condition text as written.
 */
public class Constraint
{
    private final String kind;
    private final NodeList<ColumnReference> columns;
    /**
     * Kept as raw text, not parsed.
     */
    private final String condition;

    /**
     * Nothing is checked: kind, columns and condition are stored as given.
     */
    public Constraint(String kind, NodeList<ColumnReference> columns, String condition)
    {
        this.kind = kind;
        this.columns = columns;
        this.condition = condition;
    }

    public String getKind()
    {
        return kind;
    }

    public NodeList<ColumnReference> getColumns()
    {
        return columns;
    }

    public String getCondition()
    {
        return condition;
    }
}
