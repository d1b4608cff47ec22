/*
 * Turns one received frame into a response object: it waits on the handler for the bytes, walks
 * the header and the flagged optional sections in protocol order, then picks the response class by
 * opcode.
 */
package JalneLia;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Reads the answer a handler received: the header, the warnings the frame carries and the body
 * as the response its opcode names.
 */
public final class ResponseReader
{
	private ResponseReader()
	{
	}

	public static CqlResponse read(ResponseHandler rh, List<String> warnings) throws Exception
	{
		ByteBuffer b = ByteBuffer.wrap(rh.await());
		// The top bit marks a response frame; masking it leaves the protocol version.
		byte version = (byte)(b.get() & 0x7F);
		int flags = b.get();
		short streamId = b.getShort();
		int opcode = b.get();
		b.getInt();
		if ((flags & 0x02) != 0)
		{
			// Tracing flag: a 16-byte tracing id comes before the warnings and payload, so it is
			// skipped first.
			b.position(b.position() + 16);
		}
		if ((flags & 0x08) != 0)
		{
			Collections.addAll(warnings, CqlResponse.readStringList(b));
		}
		if ((flags & 0x04) != 0)
		{
			// Custom payload entries are read only to move the buffer past them.
			for (int n = b.getShort(); n > 0; n--)
			{
				CqlResponse.readString(b);
				CqlResponse.readBytes(b);
			}
		}
		CqlResponse r;
		switch (opcode)
		{
		case 0x00:
			r = new ErrorResponse(b);
			break;
		case 0x02:
			r = new ReadyAck();
			break;
		case 0x03:
			r = new ReadyResponse(b);
			break;
		case 0x08:
			r = new ResultResponse(b, version);
			break;
		case 0x0E:
			r = new AuthChallenge(b);
			break;
		case 0x10:
			r = new AuthenticatedResponse();
			break;
		default:
			r = new CqlResponse();
		}
		r.header = new CqlResponse.Header(version, streamId);
		return r;
	}
}
