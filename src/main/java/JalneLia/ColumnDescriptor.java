package JalneLia;

import corecassandra.ColumnInfo;

/**
 * A result column described from a procedure's output. Of its description a result set keeps the
 * schema, the table, the label and the type; position, sizes, flags and extras are not used.
 */
public class ColumnDescriptor extends ColumnInfo
{
    public ColumnDescriptor(int position, String catalog, String schema, String table, String baseTable, String name,
            String label, String dataType, int flags, int size, int precision, int scale, boolean key, boolean autoIncrement,
            boolean readOnly, boolean nullable, boolean searchable, boolean hidden, boolean caseSensitive,
            Object defaultValue, Object format, Object description)
    {
        // Only schema, table, label and type reach the base; the label is what a result set shows.
        super(schema, table, label, dataType);
    }
}
