/*
 * A request frame of opcode 0x0F with no flags, whose body is the client's authentication token
 * written as bytes.
 */
package JalneLia;

/**
 * AUTH_RESPONSE: the client's SASL token.
 */
public class AuthResponseRequest extends CqlRequest
{
	private final byte[] token;

	public AuthResponseRequest(byte version, byte[] token, short streamId)
	{
		super(version, streamId, 0, 0x0F);
		this.token = token;
	}

	@Override
	public void writeBody(FrameBuffer fb)
	{
		fb.writeBytes(token);
	}
}
