package JalneLia;

/**
 * A statement with the values bound to it; from a parsed statement, also the statement, its row
 * limit and offset.
 */
public class PreparedQuery
{
	private final String cql;
	private final QueryOptions values;
	private SqlStatement statement;
	private int limit;
	private int offset;

	public PreparedQuery(String cql, QueryOptions values)
	{
		// Built from text alone, a query has no statement, and its limit and offset are 0.
		this.cql = cql;
		this.values = values;
	}

	// A parsed statement as CQL, limited by a last marker that binds limit when limit > 0; CQL has
	// no offset, so the offset is only kept.
	public PreparedQuery(SqlStatement statement, QueryOptions values, int limit, int offset)
	{
		// With limit 10, "SELECT a FROM t" becomes "SELECT a FROM t LIMIT ?".
		this(statement.toCql() + (limit > 0 ? " LIMIT ?" : ""), values);
		this.statement = statement;
		this.limit = limit;
		this.offset = offset;
	}

	public SqlStatement getStatement()
	{
		return statement;
	}

	public int getLimit()
	{
		return limit;
	}

	public int getOffset()
	{
		return offset;
	}

	public String getCommand()
	{
		return cql;
	}

	public QueryOptions getOptions()
	{
		return values;
	}
}
