/*
 * Builds the bytes of one CQL request frame. A subclass writes its body into a FrameBuffer through
 * writeBody, and toBytes puts the header fields (version, flags, stream id, opcode) in front of
 * that body. QUERY and EXECUTE bodies add the shared query parameters with writeParameters, which
 * sets one flag bit for each optional part that is present and then writes those parts.
 */
package JalneLia;

import java.net.UnknownHostException;

/**
 * A request frame: the header fields, the body a subclass writes, and the query parameters that
 * QUERY and EXECUTE share.
 */
public abstract class CqlRequest
{
	protected static final int CONSISTENCY_ONE = 0x0001;

	protected final byte version;
	private final short streamId;
	private final int flags;
	private final int opcode;

	protected CqlRequest(byte version, short streamId, int flags, int opcode)
	{
		this.version = version;
		this.streamId = streamId;
		this.flags = flags;
		this.opcode = opcode;
	}

	public short getStreamId()
	{
		return streamId;
	}

	public abstract void writeBody(FrameBuffer fb) throws Exception;

	public byte[] toBytes(FrameBuffer body)
	{
		FrameBuffer frame = new FrameBuffer();
		frame.writeByte(version);
		frame.writeByte(flags);
		frame.writeShort(streamId);
		frame.writeByte(opcode);
		frame.writeBytes(body.toArray());
		return frame.toArray();
	}

	// Query flags are a byte up to v4 and an int from v5 on.
	protected void writeFlags(FrameBuffer fb, int queryFlags)
	{
		if (version >= 5)
		{
			fb.writeInt(queryFlags);
		}
		else
		{
			fb.writeByte(queryFlags);
		}
	}

	protected void writeParameters(FrameBuffer fb, String[] types, Object[] values, String[] names, int pageSize, byte[] pagingState) throws UnknownHostException
	{
		// Every request is sent with consistency ONE, and no caller can choose another level.
		fb.writeShort(CONSISTENCY_ONE);
		// The bits are 0x01 for values, 0x04 for page size, 0x08 for paging state and 0x40 for
		// value names; for example, named values with a page size of 100 give 0x45.
		writeFlags(fb, (values != null ? 0x01 : 0) | (pageSize > 0 ? 0x04 : 0) | (pagingState != null ? 0x08 : 0) | (names != null ? 0x40 : 0));
		// The parts are written in the same order as their flag bits, and the names travel inside
		// writeValues rather than as a separate part.
		if (values != null)
		{
			writeValues(fb, types, values, names);
		}
		if (pageSize > 0)
		{
			fb.writeInt(pageSize);
		}
		if (pagingState != null)
		{
			fb.writeBytes(pagingState);
		}
	}

	protected static void writeValues(FrameBuffer fb, String[] types, Object[] values, String[] names) throws UnknownHostException
	{
		// When names is given, it needs at least values.length entries; a null types array passes
		// null as the type of every value to encode.
		fb.writeShort(values.length);
		for (int i = 0; i < values.length; i++)
		{
			if (names != null)
			{
				fb.writeString(names[i]);
			}
			fb.writeBytes(FrameBuffer.encode(types == null ? null : types[i], values[i]));
		}
	}
}
