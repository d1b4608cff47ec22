package JalneLia;

import java.nio.ByteBuffer;

/**
 * An AUTHENTICATE frame: the server requires a login through the authenticator it names.
 */
public class ReadyResponse extends CqlResponse
{
	private final String authenticator;

	public ReadyResponse(ByteBuffer b)
	{
		// The body is one string: the authenticator's class name.
		authenticator = readString(b);
	}

	public String getAuthenticator()
	{
		return authenticator;
	}
}
