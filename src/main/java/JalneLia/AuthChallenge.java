package JalneLia;

import java.nio.ByteBuffer;

/**
 * An AUTH_CHALLENGE frame: the server's next SASL token.
 */
public class AuthChallenge extends CqlResponse
{
	private final byte[] token;

	public AuthChallenge(ByteBuffer b)
	{
		// The whole body of this frame is the single token.
		token = toArray(readBytes(b));
	}

	public byte[] getToken()
	{
		return token;
	}
}
