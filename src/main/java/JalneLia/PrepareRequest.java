package JalneLia;

/**
 * PREPARE: asks the server to prepare a CQL text.
 */
public class PrepareRequest extends CqlRequest
{
	private final String cql;

	public PrepareRequest(byte version, short streamId, int flags, String cql)
	{
		super(version, streamId, flags, 0x09);
		this.cql = cql;
	}

	@Override
	public void writeBody(FrameBuffer fb)
	{
		fb.writeLongString(cql);
		if (version >= 5)
		{
			// Protocol v5 adds a flags int after the text, and 0 sets none of the flags.
			fb.writeInt(0);
		}
	}
}
