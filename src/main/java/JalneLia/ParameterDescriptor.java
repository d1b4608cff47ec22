package JalneLia;

import corecassandra.ColumnInfo;

/**
 * A parameter of a procedure, which is a Cassandra user-defined function: its keyspace, function,
 * name, CQL type and direction (1 an argument, 6 the return value, the procedure's output column).
 */
public class ParameterDescriptor extends ColumnInfo
{
    private final int direction;

    public ParameterDescriptor(String keyspace, String function, String name, String cqlType, int direction)
    {
        super(keyspace, function, name, cqlType);
        this.direction = direction;
    }

    public int getDirection()
    {
        return direction;
    }

    // Cassandra has no catalogs.
    public String getCatalog()
    {
        return null;
    }

    public String getSchema()
    {
        // The keyspace is reported as the schema.
        return keyspace;
    }

    public String getTableName()
    {
        return table;
    }

    public String getName()
    {
        return name;
    }

    public String getDataType()
    {
        return cqlType;
    }

    public int getSize()
    {
        // The size is whatever getPrecision() reports.
        return getPrecision();
    }

    public int getScale()
    {
        // This is always 0, whatever the CQL type.
        return 0;
    }
}
