package JalneLia;

import java.nio.ByteBuffer;

/**
 * An ERROR frame: the server's error code and message.
 */
public class ErrorResponse extends CqlResponse
{
	private final int code;
	private final String message;

	public ErrorResponse(ByteBuffer b)
	{
		// Reads in frame order: a 4-byte code, then the message, leaving the buffer's position
		// past both.
		code = b.getInt();
		message = readString(b);
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}
}
