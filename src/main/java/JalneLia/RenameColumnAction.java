/*
 * Carries the old and new column references of a column rename, tagged RENAME_COLUMN, for an
 * alter-table statement to read back through its two getters.
 */
package JalneLia;

/**
 * RENAME [COLUMN] .. TO of ALTER TABLE.
 */
public class RenameColumnAction extends ColumnAlterAction
{
    private final ColumnReference oldColumn;
    private final ColumnReference newColumn;

    public RenameColumnAction(ColumnReference oldColumn, ColumnReference newColumn)
    {
        // The base gets an empty node list, so both references live only in the fields below.
        super(AlterActionType.RENAME_COLUMN, new NodeList<>(), false);
        this.oldColumn = oldColumn;
        this.newColumn = newColumn;
    }

    public ColumnReference getOldColumn()
    {
        return oldColumn;
    }

    public ColumnReference getNewColumn()
    {
        return newColumn;
    }
}
