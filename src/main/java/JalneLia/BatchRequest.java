/*
 * Builds a BATCH frame of opcode 0x0D. The body is a type byte, then the statement count, then
 * each statement as a long string with its bound values, ending with consistency ONE and zero
 * flags.
 */
package JalneLia;

import java.util.List;

/**
 * BATCH: a logged batch of CQL texts, each with its bound values.
 */
public class BatchRequest extends CqlRequest
{
	private final List<String> cql;
	private final List<QueryOptions> values;

	public BatchRequest(byte version, short streamId, int flags, List<String> cql, List<QueryOptions> values)
	{
		super(version, streamId, flags, 0x0D);
		this.cql = cql;
		this.values = values;
	}

	@Override
	public void writeBody(FrameBuffer fb) throws Exception
	{
		fb.writeByte(0);
		fb.writeShort(cql.size());
		for (int i = 0; i < cql.size(); i++)
		{
			// When the values list is null or shorter than the statement list, the later
			// statements get an empty value array.
			QueryOptions qo = values == null || i >= values.size() ? null : values.get(i);
			fb.writeByte(0);
			fb.writeLongString(cql.get(i));
			writeValues(fb, qo == null ? null : qo.getTypes(), qo == null ? new Object[0] : qo.getValues(), null);
		}
		fb.writeShort(CONSISTENCY_ONE);
		writeFlags(fb, 0);
	}
}
