/*
 * Shared base of the ALTER TABLE column actions: it keeps the action kind, the affected column
 * definitions and an exists flag, all set once by subclasses.
 */
package JalneLia;

/**
 * An ALTER TABLE action on columns (or the table's name).
 */
public abstract class ColumnAlterAction extends AlterAction
{
    private final AlterActionType actionType;
    private final NodeList<ColumnDefinition> columns;
    private final boolean ifExists;

    protected ColumnAlterAction(AlterActionType actionType, NodeList<ColumnDefinition> columns, boolean ifExists)
    {
        this.actionType = actionType;
        this.columns = columns;
        // Adding a column passes its IF NOT EXISTS choice here, and altering a column always
        // passes false.
        this.ifExists = ifExists;
    }

    public AlterActionType getActionType()
    {
        return actionType;
    }

    public NodeList<ColumnDefinition> getColumns()
    {
        return columns;
    }

    public boolean isIfExists()
    {
        return ifExists;
    }
}
