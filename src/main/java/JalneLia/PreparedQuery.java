package JalneLia;

/**
 * A statement with the values bound to it.
 */
public class PreparedQuery
{
	private final String cql;
	private final QueryOptions values;

	public PreparedQuery(String cql, QueryOptions values)
	{
		this.cql = cql;
		this.values = values;
	}

	public String getCql()
	{
		return cql;
	}

	public QueryOptions getValues()
	{
		return values;
	}
}
