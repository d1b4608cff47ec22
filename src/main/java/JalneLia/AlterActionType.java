package JalneLia;

/**
 * The kinds of column action of ALTER TABLE.
 */
public enum AlterActionType
{
    /**
     * ColumnAlterAction carries these, so renaming the table is listed among them.
     */
    ADD_COLUMN, ALTER_COLUMN, DROP_COLUMN, RENAME_TABLE, RENAME_COLUMN
}
