package JalneLia;

/**
 * A table (or other object) name with optional catalog and schema.
 */
public class TableReference
{
    private final String catalog;
    private final String schema;
    private final String name;

    public TableReference(String catalog, String schema, String name)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public TableReference(String name)
    {
        this(null, null, name);
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getName()
    {
        return name;
    }

    // The schema (defaultSchema when there is none) and the name, each quoted by the dialect.
    public String quote(SqlDialect dialect, String defaultSchema)
    {
        // An empty schema also falls back to defaultSchema. With neither, only the quoted name is
        // returned; the catalog is never included.
        String s = StringUtil.defaultIfEmpty(schema, defaultSchema);
        return (StringUtil.isNullOrEmpty(s) ? "" : dialect.quoteIdentifier(s) + ".") + dialect.quoteIdentifier(name);
    }

    // The parts there are, joined with dots.
    public String getFullName()
    {
        // Nothing is quoted: (null, "s", "t") gives "s.t".
        return (catalog != null ? catalog + "." : "") + (schema != null ? schema + "." : "") + name;
    }
}
