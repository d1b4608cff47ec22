package JalneLia;

/**
 * REGISTER: subscribes the session to topology, status and schema change events.
 */
public class RegisterRequest extends CqlRequest
{
	private static final String[] EVENTS = {"TOPOLOGY_CHANGE", "STATUS_CHANGE", "SCHEMA_CHANGE"};

	public RegisterRequest(byte version, short streamId)
	{
		super(version, streamId, 0, 0x0B);
	}

	@Override
	public void writeBody(FrameBuffer fb)
	{
		// A string list is a short count, followed by each event name.
		fb.writeShort(EVENTS.length);
		for (String e: EVENTS)
		{
			fb.writeString(e);
		}
	}
}
