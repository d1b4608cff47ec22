package JalneLia;

/**
 * ALTER [COLUMN] .. TYPE of ALTER TABLE.
 */
public class AlterColumnAction extends ColumnAlterAction
{
    public AlterColumnAction(NodeList<ColumnDefinition> columns)
    {
        // An altered column takes no IF EXISTS, so the flag is always false.
        super(AlterActionType.ALTER_COLUMN, columns, false);
    }
}
