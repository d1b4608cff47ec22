package JalneLia;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/**
 * The client side of a SASL GSSAPI login with the JDK's Kerberos v5 mechanism: the context
 * tokens, then the answer to the server's security-layer offer (RFC 4752). The service principal
 * is the KerberosSPN property ("service@host" or "service/host@REALM").
 */
public class KerberosClient
{
	private final GSSContext context;
	private byte[] token;
	private boolean started;
	private boolean layerAnswered;
	private boolean complete;

	public KerberosClient(AuthProvider provider) throws GSSException
	{
		String spn = provider.getProperty("KerberosSPN");
		GSSManager manager = GSSManager.getInstance();
		// A name with '/' is read as a Kerberos principal name, any other as a host-based service
		// name.
		GSSName service = manager.createName(spn, spn.indexOf('/') < 0 ? GSSName.NT_HOSTBASED_SERVICE : new Oid("1.2.840.113554.1.2.2.1"));
		// A null credential makes JGSS use the default initiator credentials.
		context = manager.createContext(service, new Oid("1.2.840.113554.1.2.2"), null, GSSContext.DEFAULT_LIFETIME);
	}

	/**
	 * JGSS accepts this only before context setup starts, so call it before the first nextToken().
	 */
	public void setMutualAuth(boolean mutual) throws GSSException
	{
		context.requestMutualAuth(mutual);
	}

	public byte[] nextToken() throws GSSException
	{
		// The first call starts the context with an empty input; later calls return the token
		// acceptChallenge() left.
		if (!started)
		{
			started = true;
			token = context.initSecContext(new byte[0], 0, 0);
		}
		return token;
	}

	public void acceptChallenge(byte[] challenge) throws GSSException
	{
		byte[] c = challenge == null ? new byte[0] : challenge;
		if (!context.isEstablished())
		{
			byte[] t = context.initSecContext(c, 0, c.length);
			// An established context may return no token; an empty one is kept instead so an
			// answer still exists.
			token = t == null ? new byte[0] : t;
		}
		else if (!layerAnswered)
		{
			// The server offers its layers and buffer size; the answer takes no layer.
			context.unwrap(c, 0, c.length, new MessageProp(0, false));
			// Byte 1 selects the no-security-layer bit, and the three zero bytes give a maximum
			// buffer size of 0.
			token = context.wrap(new byte[] {1, 0, 0, 0}, 0, 4, new MessageProp(0, false));
			layerAnswered = true;
		}
		else
		{
			complete = true;
		}
	}

	// True when the server challenges again after the exchange has nothing left to send.
	public boolean isComplete()
	{
		return complete;
	}
}
