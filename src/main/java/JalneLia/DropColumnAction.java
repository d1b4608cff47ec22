package JalneLia;

/**
 * DROP [COLUMN] [IF EXISTS] of ALTER TABLE.
 */
public class DropColumnAction extends ColumnAlterAction
{
    public DropColumnAction(NodeList<ColumnDefinition> columns, boolean ifExists)
    {
        // The action type is always DROP_COLUMN; only the columns and ifExists vary.
        super(AlterActionType.DROP_COLUMN, columns, ifExists);
    }
}
