package JalneLia;

/**
 * QUERY: a CQL text with its bound values, page size and the paging state of a follow-up page.
 */
public class QueryRequest extends CqlRequest
{
	private final String cql;
	private final int pageSize;
	private final byte[] pagingState;
	private String[] types;
	private Object[] values;
	private String[] names;

	public QueryRequest(byte version, short streamId, int flags, String cql, int pageSize, byte[] pagingState)
	{
		super(version, streamId, flags, 0x07);
		this.cql = cql;
		this.pageSize = pageSize;
		this.pagingState = pagingState;
	}

	/**
	 * This is optional; without it, null types, values and names are passed on.
	 */
	public void setParameters(String[] types, Object[] values, String[] names)
	{
		this.types = types;
		this.values = values;
		this.names = names;
	}

	@Override
	public void writeBody(FrameBuffer fb) throws Exception
	{
		fb.writeLongString(cql);
		// The text goes first, then the values, page size and paging state.
		writeParameters(fb, types, values, names, pageSize, pagingState);
	}
}
