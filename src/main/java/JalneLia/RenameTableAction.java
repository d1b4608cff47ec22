/*
 * Carries the target table reference of a table rename, tagged RENAME_TABLE, passing its base an
 * empty node list.
 */
package JalneLia;

/**
 * RENAME TO of ALTER TABLE.
 */
public class RenameTableAction extends ColumnAlterAction
{
    private final TableReference newName;

    public RenameTableAction(TableReference newName)
    {
        super(AlterActionType.RENAME_TABLE, new NodeList<>(), false);
        this.newName = newName;
    }

    public TableReference getNewName()
    {
        return newName;
    }
}
