package corecassandra;

import java.sql.SQLException;

/**
 * The result set of a procedure call: the procedure's output columns, read like any other result.
 */
public class BaseProcedureResultSet extends BaseResultSet
{
	public BaseProcedureResultSet(ResultSource source, BaseConnection connection) throws SQLException
	{
		super(source, connection);
	}
}
