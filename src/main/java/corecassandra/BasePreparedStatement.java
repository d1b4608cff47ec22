package corecassandra;

import JalneLia.PreparedMetadata;
import JalneLia.PreparedQuery;
import JalneLia.QueryOptions;
import JalneLia.ResultResponse;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Arrays;
import java.util.Calendar;

import static corecassandra.BaseConnection.nf;

/**
 * A statement prepared once on the server; each run binds the ? values as protocol values of the
 * types the server gave the bind variables.
 */
public class BasePreparedStatement extends BaseStatement implements PreparedStatement
{
	private static final Object UNSET = new Object();
	protected final String sql;
	private PreparedMetadata prepared;
	private ColumnInfo[] columns;
	private Object[] values = new Object[0];

	public BasePreparedStatement(String sql, BaseConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int generatedKeys) throws SQLException
	{
		super(connection, generatedKeys, resultSetType, resultSetConcurrency, resultSetHoldability);
		this.sql = sql;
	}

	/**
	 * Prepares the text on the server the first time only.
	 */
	private void prepare() throws SQLException
	{
		if (prepared == null)
		{
			ResultResponse response;
			try
			{
				response = connection.cql.prepareStatement(sql);
			}
			catch (Exception e)
			{
				throw BaseConnection.toSqlException(e);
			}
			prepared = response.getPreparedMetadata();
			columns = ResultSource.columnsOf(response);
		}
	}

	public boolean execute() throws SQLException
	{
		checkOpen();
		clearResult();
		if (executeProcedure(sql, boundValues()))
		{
			return true;
		}
		prepare();
		String[] types = prepared.getBindTypes();
		QueryOptions options = new QueryOptions();
		for (int i = 0; i < types.length; i++)
		{
			if (i >= values.length || values[i] == UNSET)
			{
				throw new SQLException("No value is set for parameter " + (i + 1) + ".");
			}
			options.add(types[i], values[i]);
		}
		try
		{
			return setResult(connection.cql.prepareBound(new PreparedQuery(sql, options), prepared), sql, options);
		}
		catch (Exception e)
		{
			throw BaseConnection.toSqlException(e);
		}
	}

	/**
	 * The values set so far, up to the first one left unset.
	 */
	private QueryOptions boundValues()
	{
		QueryOptions options = new QueryOptions();
		for (int i = 0; i < values.length && values[i] != UNSET; i++)
		{
			options.add(null, values[i]);
		}
		return options;
	}

	private void set(int index, Object value) throws SQLException
	{
		checkOpen();
		if (index < 1)
		{
			throw new SQLException("The parameter index " + index + " is out of range.");
		}
		if (index > values.length)
		{
			int n = values.length;
			values = Arrays.copyOf(values, index);
			Arrays.fill(values, n, index, UNSET);
		}
		values[index - 1] = value;
	}

	public ResultSet executeQuery() throws SQLException
	{
		if (!execute())
		{
			throw new SQLException("The statement did not return a result set.");
		}
		return getResultSet();
	}

	public int executeUpdate() throws SQLException
	{
		if (execute())
		{
			throw new SQLException("The statement returned a result set.");
		}
		return getUpdateCount();
	}

	public boolean execute(String sql) throws SQLException { throw new SQLException("A prepared statement runs its own text."); }
	public ResultSet executeQuery(String sql) throws SQLException { throw new SQLException("A prepared statement runs its own text."); }
	public int executeUpdate(String sql) throws SQLException { throw new SQLException("A prepared statement runs its own text."); }
	public void clearParameters() { values = new Object[0]; }
	public ResultSetMetaData getMetaData() throws SQLException
	{
		ResultSource procedure = openFunction(sql, boundValues(), 2);
		if (procedure != null)
		{
			return connection.createMetaData(procedure.getColumns(), null);
		}
		prepare();
		return connection.createMetaData(columns, null);
	}
	public ParameterMetaData getParameterMetaData() throws SQLException { throw nf(); }
	public void addBatch() throws SQLException { throw nf(); }
	public void setNull(int i, int type) throws SQLException { set(i, null); }
	public void setNull(int i, int type, String typeName) throws SQLException { set(i, null); }
	public void setBoolean(int i, boolean x) throws SQLException { set(i, x); }
	public void setByte(int i, byte x) throws SQLException { set(i, x); }
	public void setShort(int i, short x) throws SQLException { set(i, x); }
	public void setInt(int i, int x) throws SQLException { set(i, x); }
	public void setLong(int i, long x) throws SQLException { set(i, x); }
	public void setFloat(int i, float x) throws SQLException { set(i, x); }
	public void setDouble(int i, double x) throws SQLException { set(i, x); }
	public void setBigDecimal(int i, BigDecimal x) throws SQLException { set(i, x); }
	public void setString(int i, String x) throws SQLException { set(i, x); }
	public void setNString(int i, String x) throws SQLException { set(i, x); }
	public void setBytes(int i, byte[] x) throws SQLException { set(i, x); }
	public void setDate(int i, Date x) throws SQLException { set(i, x); }
	public void setTime(int i, Time x) throws SQLException { set(i, x); }
	public void setTimestamp(int i, Timestamp x) throws SQLException { set(i, x); }
	public void setObject(int i, Object x) throws SQLException { set(i, x); }
	public void setObject(int i, Object x, int type) throws SQLException { set(i, x); }
	public void setObject(int i, Object x, int type, int scale) throws SQLException { set(i, x); }
	public void setDate(int i, Date x, Calendar cal) throws SQLException { throw nf(); }
	public void setTime(int i, Time x, Calendar cal) throws SQLException { throw nf(); }
	public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException { throw nf(); }
	public void setURL(int i, URL x) throws SQLException { throw nf(); }
	public void setRef(int i, Ref x) throws SQLException { throw nf(); }
	public void setArray(int i, Array x) throws SQLException { throw nf(); }
	public void setRowId(int i, RowId x) throws SQLException { throw nf(); }
	public void setSQLXML(int i, SQLXML x) throws SQLException { throw nf(); }
	public void setBlob(int i, Blob x) throws SQLException { throw nf(); }
	public void setBlob(int i, InputStream x) throws SQLException { throw nf(); }
	public void setBlob(int i, InputStream x, long n) throws SQLException { throw nf(); }
	public void setClob(int i, Clob x) throws SQLException { throw nf(); }
	public void setClob(int i, Reader x) throws SQLException { throw nf(); }
	public void setClob(int i, Reader x, long n) throws SQLException { throw nf(); }
	public void setNClob(int i, NClob x) throws SQLException { throw nf(); }
	public void setNClob(int i, Reader x) throws SQLException { throw nf(); }
	public void setNClob(int i, Reader x, long n) throws SQLException { throw nf(); }
	public void setAsciiStream(int i, InputStream x) throws SQLException { throw nf(); }
	public void setAsciiStream(int i, InputStream x, int n) throws SQLException { throw nf(); }
	public void setAsciiStream(int i, InputStream x, long n) throws SQLException { throw nf(); }
	public void setUnicodeStream(int i, InputStream x, int n) throws SQLException { throw nf(); }
	public void setBinaryStream(int i, InputStream x) throws SQLException { throw nf(); }
	public void setBinaryStream(int i, InputStream x, int n) throws SQLException { throw nf(); }
	public void setBinaryStream(int i, InputStream x, long n) throws SQLException { throw nf(); }
	public void setCharacterStream(int i, Reader x) throws SQLException { throw nf(); }
	public void setCharacterStream(int i, Reader x, int n) throws SQLException { throw nf(); }
	public void setCharacterStream(int i, Reader x, long n) throws SQLException { throw nf(); }
	public void setNCharacterStream(int i, Reader x) throws SQLException { throw nf(); }
	public void setNCharacterStream(int i, Reader x, long n) throws SQLException { throw nf(); }
}
