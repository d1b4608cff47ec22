package JalneLia;

/**
 * STARTUP: opens the session at a protocol version with CQL 3.0.0.
 */
public class StartupRequest extends CqlRequest
{
	public StartupRequest(byte version, short streamId)
	{
		// 0x01 is the STARTUP opcode of the native protocol.
		super(version, streamId, 0, 0x01);
	}

	@Override
	public void writeBody(FrameBuffer fb)
	{
		// The body is a string map holding one entry.
		fb.writeShort(1);
		fb.writeString("CQL_VERSION");
		fb.writeString("3.0.0");
	}
}
