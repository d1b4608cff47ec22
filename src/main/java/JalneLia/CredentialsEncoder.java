package JalneLia;

import java.nio.charset.StandardCharsets;

/**
 * The SASL PLAIN token: each part (user, password) after a zero byte.
 */
public class CredentialsEncoder
{
	public byte[] encode(String[] parts)
	{
		FrameBuffer fb = new FrameBuffer();
		for (String p: parts)
		{
			// Example: {"u", "p"} gives 0 'u' 0 'p'.
			fb.writeByte(0);
			fb.writeRaw(p.getBytes(StandardCharsets.UTF_8));
		}
		return fb.toArray();
	}
}
