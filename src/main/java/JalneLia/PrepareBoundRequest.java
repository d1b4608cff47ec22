package JalneLia;

/**
 * EXECUTE: runs a prepared statement with a query's values, encoded by the types the PREPARE
 * answer gave its markers.
 */
public class PrepareBoundRequest extends CqlRequest
{
	private final PreparedQuery query;
	private final PreparedMetadata metadata;

	public PrepareBoundRequest(byte version, short streamId, int flags, PreparedQuery query, PreparedMetadata metadata)
	{
		super(version, streamId, flags, 0x0A);
		this.query = query;
		this.metadata = metadata;
	}

	@Override
	public void writeBody(FrameBuffer fb) throws Exception
	{
		// Protocol v5 sends the result metadata id after the statement id.
		fb.writeShortBytes(metadata.getId());
		if (version >= 5)
		{
			fb.writeShortBytes(metadata.getResultMetadataId());
		}
		QueryOptions qo = query.getOptions();
		// Values are encoded by the marker types in the PREPARE answer, not by QueryOptions' own
		// types. Absent or empty options pass null.
		writeParameters(fb, metadata.getBindTypes(), qo == null || qo.getCount() == 0 ? null : qo.getValues(), null, 0, null);
	}
}
