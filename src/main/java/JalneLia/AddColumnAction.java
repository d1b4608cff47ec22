package JalneLia;

/**
 * ADD [COLUMN] of ALTER TABLE.
 */
public class AddColumnAction extends ColumnAlterAction
{
    // The two flags (IF NOT EXISTS, and a position flag) are written by no dialect here.
    public AddColumnAction(NodeList<ColumnDefinition> columns, boolean ifNotExists, boolean first)
    {
        // The IF NOT EXISTS flag becomes the base's ifExists; first is not stored.
        super(AlterActionType.ADD_COLUMN, columns, ifNotExists);
    }
}
