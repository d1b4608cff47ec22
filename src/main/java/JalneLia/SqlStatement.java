package JalneLia;

/**
 * A parsed SQL statement.
 */
public class SqlStatement
{
    // The dialect that parsed the statement.
    protected final SqlDialect dialect;

    public SqlStatement(SqlDialect dialect)
    {
        this.dialect = dialect;
    }
}
