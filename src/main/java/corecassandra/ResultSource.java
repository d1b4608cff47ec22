package corecassandra;

import JalneLia.CqlConnection;
import JalneLia.QueryOptions;
import JalneLia.ResultResponse;

import java.sql.SQLException;
import java.util.List;

/**
 * The rows of one result: its columns, the page at hand, and the query that fetches the next page
 * with the server's paging state.
 */
public class ResultSource
{
	private final ColumnInfo[] columns;
	private List<Object[]> rows;
	private int position;
	private byte[] pagingState;
	private CqlConnection connection;
	private String cql;
	private QueryOptions values;

	public ResultSource(ColumnInfo[] columns, List<Object[]> rows)
	{
		this.columns = columns;
		this.rows = rows;
	}

	/**
	 * A query's first page; the later pages come from running cql again with its values and the
	 * paging state of the page before.
	 */
	public ResultSource(CqlConnection connection, String cql, QueryOptions values, ResultResponse page)
	{
		this(columnsOf(page), page.getRows());
		this.connection = connection;
		this.cql = cql;
		this.values = values;
		this.pagingState = page.getPagingState();
	}

	public ColumnInfo[] getColumns()
	{
		return columns;
	}

	/**
	 * The next row, or null after the last row of the last page. The server may send an empty
	 * page that still has a paging state, hence the loop.
	 */
	public Object[] next() throws SQLException
	{
		while (position == rows.size())
		{
			if (pagingState == null)
			{
				return null;
			}
			ResultResponse page;
			try
			{
				page = connection.executeQueryRaw(cql, pagingState, values);
			}
			catch (Exception e)
			{
				throw BaseConnection.toSqlException(e);
			}
			rows = page.getRows();
			pagingState = page.getPagingState();
			position = 0;
		}
		return rows.get(position++);
	}

	static ColumnInfo[] columnsOf(ResultResponse page)
	{
		ColumnInfo[] columns = new ColumnInfo[page.getColumnCount()];
		for (int i = 0; i < columns.length; i++)
		{
			columns[i] = new ColumnInfo(page.getColumnKeyspace(i), page.getColumnTable(i), page.getColumnName(i), page.getColumnType(i));
		}
		return columns;
	}
}
