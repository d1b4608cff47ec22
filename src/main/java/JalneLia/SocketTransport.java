/*
 * Opens the connection and moves CQL frames over it. setConnected(true) either opens a TCP socket,
 * directly or through the configured proxy, or, with SSH enabled, only marks the transport
 * connected so that sshLogon can open a socket to a locally forwarded port; startSsl may then wrap
 * that socket in TLS. The first send starts a daemon reader thread bound to the socket of that
 * moment. From then on, send writes frames while the reader parses replies and routes them through
 * the registry by stream id. The segments flag is set by the reader once a v5 READY or
 * AUTHENTICATE arrives, and it switches both directions to segment framing; disconnect clears it
 * and the reader, so the next connection starts unsegmented.
 */
package JalneLia;

import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.zip.CRC32;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The socket under a CQL session: plain TCP, optionally through an SSH tunnel or a SOCKS4, SOCKS5
 * or HTTP CONNECT proxy, with TLS started after connecting. A reader thread hands each frame to
 * the handler registered under its stream id and EVENT frames to the listener; from protocol v5
 * on, frames after the handshake travel in checksummed segments.
 */
public class SocketTransport
{
	/**
	 * The largest segment payload, 131071 bytes, which is also the 17-bit mask for the length
	 * inside a segment header.
	 */
	private static final int MAX_PAYLOAD = (1 << 17) - 1;
	/**
	 * Fed into every CRC32 before the payload bytes, both when sending a segment and when checking
	 * a received one.
	 */
	private static final byte[] CRC32_PREFIX = {(byte)0xFA, 0x2D, 0x55, (byte)0xCA};

	private final String host;
	private final int port;
	private boolean sshEnabled;
	private String sshHost;
	private int sshPort;
	private String sshUser;
	private String sshPassword;
	private String sshAcceptServerHostKey;
	private String sshCertStore;
	private String sshCertStorePassword;
	private String sshAuthMode;
	private String firewallHost;
	private int firewallPort;
	private String firewallUser;
	private String firewallPassword;
	/**
	 * proxyConnect speaks HTTP CONNECT for 1, SOCKS4 for 2 and SOCKS5 for 3; 0 means no proxy.
	 */
	private int firewallType;
	private String sslCertStoreType;
	private String sslCertStore;
	private String sslCertStorePassword;
	private String sslCertSubject;
	private String sslAcceptServerCert;
	private String sslStartMode;
	private boolean logSshPackets;
	private boolean reduceMemoryAllocation;
	private String connectionName;
	private ConnectionListener listener;
	/**
	 * In seconds; it is multiplied by 1000 for the socket and SSH connect timeouts.
	 */
	private int timeout;
	/**
	 * Handlers are looked up under the stream id as decimal text, and failAll is called on it when
	 * the reader loses the current socket.
	 */
	private EventRegistry registry;

	/**
	 * Kept so that disconnect can close the tunnel together with the socket.
	 */
	private Session sshSession;
	/**
	 * Volatile because the reader thread compares it with the socket it was started on, to tell
	 * whether that socket is still the current one.
	 */
	private volatile Socket socket;
	private volatile boolean connected;
	/**
	 * Written by the reader thread and read by send, hence volatile.
	 */
	private volatile boolean segments;
	/**
	 * Started lazily by the first send and guarded by send's synchronization.
	 */
	private Thread reader;

	public SocketTransport(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	public void setSshEnabled(boolean v)
	{
		sshEnabled = v;
	}

	public void setSshHost(String v)
	{
		sshHost = v;
	}

	public void setSshPort(int v)
	{
		sshPort = v;
	}

	public void setSshUser(String v)
	{
		sshUser = v;
	}

	public void setSshPassword(String v)
	{
		sshPassword = v;
	}

	public void setSshAcceptServerHostKey(String v)
	{
		sshAcceptServerHostKey = v;
	}

	public void setSshAuthMode(String v)
	{
		sshAuthMode = v;
	}

	public void setFirewallHost(String v)
	{
		firewallHost = v;
	}

	public void setFirewallPort(int v)
	{
		firewallPort = v;
	}

	public void setFirewallUser(String v)
	{
		firewallUser = v;
	}

	public void setFirewallPassword(String v)
	{
		firewallPassword = v;
	}

	public void setFirewallType(int v)
	{
		firewallType = v;
	}

	public void setSslAcceptServerCert(String v)
	{
		sslAcceptServerCert = v;
	}

	public void setSslStartMode(String v)
	{
		sslStartMode = v;
	}

	public void setConnectionName(String v)
	{
		connectionName = v;
	}

	public void setListener(ConnectionListener v)
	{
		listener = v;
	}

	public void setTimeout(int v)
	{
		timeout = v;
	}

	public void setResponseRegistry(EventRegistry v)
	{
		registry = v;
	}

	// The SSH identity is a private-key file JSch reads; its store type and subject choose nothing.
	public void setSshCert(String storeType, String store, String password, String subject)
	{
		sshCertStore = store;
		sshCertStorePassword = password;
	}

	public void setSslCert(String storeType, String store, String password, String subject)
	{
		sslCertStoreType = storeType;
		sslCertStore = store;
		sslCertStorePassword = password;
		sslCertSubject = subject;
	}

	// The transport takes its credentials from its own setters; the provider is not kept.
	public void setAuthProvider(AuthProvider provider)
	{
	}

	/**
	 * Only LogSSHPackets and ReduceMemoryAllocation are recognized; any other config item is
	 * ignored without error.
	 */
	public void addConfig(String config)
	{
		ConfigItem ci = new ConfigItem(config);
		if (ci.nameIs("LogSSHPackets"))
		{
			logSshPackets = ci.getBooleanValue();
		}
		else if (ci.nameIs("ReduceMemoryAllocation"))
		{
			reduceMemoryAllocation = ci.getBooleanValue();
		}
	}

	public boolean isConnected()
	{
		return connected;
	}

	// With SSH the socket is opened by sshLogon, through the tunnel.
	public void setConnected(boolean value) throws IOException
	{
		if (!value)
		{
			disconnect();
		}
		else if (sshEnabled)
		{
			connected = true;
		}
		else
		{
			// A proxy is used only when a type is chosen and a proxy host is given; otherwise the
			// server is reached directly.
			openSocket(host, port, firewallType != 0 && !StringUtil.isNullOrEmpty(firewallHost));
		}
	}

	private void openSocket(String h, int p, boolean viaProxy) throws IOException
	{
		Socket s = new Socket();
		// With a proxy the TCP connection goes to the proxy, and the server host and port travel
		// only in the handshake.
		s.connect(viaProxy ? new InetSocketAddress(firewallHost, firewallPort) : new InetSocketAddress(h, p), timeout * 1000);
		if (viaProxy)
		{
			proxyConnect(s, h, p);
		}
		s.setTcpNoDelay(true);
		// The socket and the connected flag are set only after the proxy handshake has succeeded.
		socket = s;
		connected = true;
	}

	private void proxyConnect(Socket s, String h, int p) throws IOException
	{
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		ByteArrayOutputStream req = new ByteArrayOutputStream();
		// Missing credentials become empty arrays, and their length decides whether to
		// authenticate.
		byte[] user = StringUtil.defaultIfEmpty(firewallUser, "").getBytes(StandardCharsets.UTF_8);
		byte[] pass = StringUtil.defaultIfEmpty(firewallPassword, "").getBytes(StandardCharsets.UTF_8);
		if (firewallType == 1)
		{
			String connect = "CONNECT " + h + ":" + p + " HTTP/1.1\r\nHost: " + h + ":" + p + "\r\n";
			if (user.length > 0)
			{
				// Basic credentials are user:password in Base64; for example, user a and password
				// b give YTpi.
				connect += "Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString((firewallUser + ":" + StringUtil.defaultIfEmpty(firewallPassword, "")).getBytes(StandardCharsets.UTF_8)) + "\r\n";
			}
			out.write((connect + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			// The status line is kept and the remaining header lines are read up to the empty line
			// that ends them, so the tunnel's data starts right after.
			String status = readLine(in);
			while (!readLine(in).isEmpty())
			{
			}
			// Any 2xx status, such as HTTP/1.1 200 Connection established, accepts the tunnel.
			if (!status.matches("HTTP/\\d\\.\\d 2\\d\\d.*"))
			{
				throw new IOException("The proxy refused the tunnel: " + status);
			}
		}
		else if (firewallType == 2)
		{
			// A SOCKS4 CONNECT: version 4, command 1, and the port big-endian (9042 gives 0x23
			// 0x52), followed by the locally resolved address and the user id ended by a zero
			// byte.
			req.write(new byte[] {4, 1, (byte)(p >> 8), (byte)p});
			req.write(InetAddress.getByName(h).getAddress());
			req.write(user);
			req.write(0);
			out.write(req.toByteArray());
			byte[] reply = new byte[8];
			in.readFully(reply);
			// The second byte of the 8-byte reply is 0x5A when the request is granted.
			if (reply[1] != 0x5A)
			{
				throw new IOException("The SOCKS4 proxy refused the connection (" + (reply[1] & 0xFF) + ").");
			}
		}
		else if (firewallType == 3)
		{
			// The greeting offers no authentication and, when a user is set, username/password as
			// well; the second byte of the reply is the method the proxy chose.
			out.write(user.length > 0 ? new byte[] {5, 2, 0, 2} : new byte[] {5, 1, 0});
			byte[] reply = new byte[2];
			in.readFully(reply);
			// Method 2 is the username/password subnegotiation with length-prefixed fields. Its
			// 2-byte reply reuses the same buffer, and reset empties req for the connect request.
			if (reply[1] == 2)
			{
				req.write(1);
				req.write(user.length);
				req.write(user);
				req.write(pass.length);
				req.write(pass);
				out.write(req.toByteArray());
				req.reset();
				in.readFully(reply);
			}
			// A 0 here is either the chosen no-authentication method or a successful login status,
			// so one check covers both paths.
			if (reply[1] != 0)
			{
				throw new IOException("The SOCKS5 proxy refused the login.");
			}
			byte[] name = h.getBytes(StandardCharsets.US_ASCII);
			// Names the host as a domain (address type 3) so the proxy resolves it; the name's
			// length is sent in a single byte.
			req.write(new byte[] {5, 1, 0, 3, (byte)name.length});
			req.write(name);
			req.write(new byte[] {(byte)(p >> 8), (byte)p});
			out.write(req.toByteArray());
			byte[] head = new byte[4];
			in.readFully(head);
			if (head[1] != 0)
			{
				throw new IOException("The SOCKS5 proxy refused the connection (" + head[1] + ").");
			}
			// Skips the bound address in the reply plus its 2 port bytes: 4 address bytes for IPv4
			// (type 1), 16 for IPv6 (type 4), and otherwise a length byte followed by that many
			// bytes.
			in.readFully(new byte[(head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte()) + 2]);
		}
	}

	/**
	 * Maps each byte to one char and drops carriage returns; the end of the stream before a
	 * newline raises EOFException.
	 */
	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read())
		{
			if (c < 0)
			{
				throw new EOFException("The proxy closed the connection.");
			}
			if (c != '\r')
			{
				sb.append((char)c);
			}
		}
		return sb.toString();
	}

	/**
	 * Connects the SSH session, then forwards a local port to the server and opens the socket to
	 * it, so the rest of the transport works as if it were connected directly.
	 */
	public void sshLogon() throws Exception
	{
		JSch jsch = new JSch();
		if (!StringUtil.isNullOrEmpty(sshCertStore))
		{
			jsch.addIdentity(sshCertStore, sshCertStorePassword == null ? null : sshCertStorePassword.getBytes(StandardCharsets.UTF_8));
		}
		jsch.setHostKeyRepository(new AcceptedHostKey(jsch));
		try
		{
			sshSession = jsch.getSession(sshUser, sshHost, sshPort);
			// Any mode other than PUBLIC_KEY makes JSch try password authentication only.
			sshSession.setConfig("PreferredAuthentications", StringUtil.equalsIgnoreCase("PUBLIC_KEY", sshAuthMode) ? "publickey" : "password");
			if (sshPassword != null)
			{
				sshSession.setPassword(sshPassword);
			}
			// Packet logging needs both the config item and a listener; every JSch level is
			// forwarded as listener level 5.
			if (logSshPackets && listener != null)
			{
				sshSession.setLogger(new com.jcraft.jsch.Logger()
				{
					public boolean isEnabled(int level)
					{
						return true;
					}

					public void log(int level, String message)
					{
						listener.log(5, "[SSH: " + connectionName + "]", message);
					}
				});
			}
			sshSession.connect(timeout * 1000);
			// Port 0 lets JSch pick a free local port; it returns that port, and the socket then
			// connects to it on the loopback address.
			openSocket("127.0.0.1", sshSession.setPortForwardingL("127.0.0.1", 0, host, port), false);
		}
		catch (JSchException e)
		{
			// Closes any half-open session before the failure is reported.
			disconnect();
			throw new CqlException("sshLogon", "The SSH logon failed: " + StringUtil.getMessage(e), e);
		}
	}

	// Trusts the one host key whose fingerprint is the accepted one, or any with "*".
	private class AcceptedHostKey implements HostKeyRepository
	{
		private final JSch jsch;

		AcceptedHostKey(JSch jsch)
		{
			this.jsch = jsch;
		}

		public int check(String h, byte[] key)
		{
			try
			{
				// When no fingerprint is set, both equals calls are false, so every key is
				// rejected.
				return "*".equals(sshAcceptServerHostKey) || new HostKey(h, key).getFingerPrint(jsch).equals(sshAcceptServerHostKey) ? OK : NOT_INCLUDED;
			}
			catch (JSchException e)
			{
				return NOT_INCLUDED;
			}
		}

		/**
		 * The repository keeps no keys: adding and removing do nothing, and lookups return none.
		 */
		public void add(HostKey key, UserInfo ui)
		{
		}

		public void remove(String h, String type)
		{
		}

		public void remove(String h, String type, byte[] key)
		{
		}

		public String getKnownHostsRepositoryID()
		{
			return "SSHAcceptServerHostKey";
		}

		public HostKey[] getHostKey()
		{
			return new HostKey[0];
		}

		public HostKey[] getHostKey(String h, String type)
		{
			return new HostKey[0];
		}
	}

	// EXPLICIT starts TLS over the connected socket; NONE leaves it plain.
	public void startSsl() throws Exception
	{
		if (!StringUtil.equalsIgnoreCase("EXPLICIT", sslStartMode))
		{
			return;
		}
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(keyManagers(), trustManagers(), null);
		// Layers TLS over the socket that is already connected (direct, tunnel or proxy), passing
		// the server host and port; true closes the inner socket when the TLS socket closes.
		SSLSocket s = (SSLSocket)ctx.getSocketFactory().createSocket(socket, host, port, true);
		s.startHandshake();
		// Later sends write to the TLS socket.
		socket = s;
	}

	// The client certificate store (PKCS12, or JKS), keeping only the entry whose subject holds
	// sslCertSubject when one is given.
	private KeyManager[] keyManagers() throws Exception
	{
		if (StringUtil.isNullOrEmpty(sslCertStore))
		{
			// null makes SSLContext.init fall back to its default key managers.
			return null;
		}
		char[] pw = StringUtil.defaultIfEmpty(sslCertStorePassword, "").toCharArray();
		// A store type starting with JKS loads as JKS; any other type loads as PKCS12.
		KeyStore ks = KeyStore.getInstance(StringUtil.startsWith(sslCertStoreType, "JKS", true) ? "JKS" : "PKCS12");
		try (InputStream in = new FileInputStream(sslCertStore))
		{
			ks.load(in, pw);
		}
		if (!StringUtil.isNullOrEmpty(sslCertSubject) && !"*".equals(sslCertSubject))
		{
			// Collections.list copies the aliases first, so entries can be deleted inside the
			// loop. The subject test is a plain substring of the RFC 2253 name: CN=client matches
			// CN=client,O=Org.
			for (String alias: Collections.list(ks.aliases()))
			{
				Certificate c = ks.getCertificate(alias);
				if (!(c instanceof X509Certificate) || !((X509Certificate)c).getSubjectX500Principal().getName().contains(sslCertSubject))
				{
					ks.deleteEntry(alias);
				}
			}
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		return kmf.getKeyManagers();
	}

	// "*" trusts any server certificate, a PEM certificate (text or file) is the one trusted, and
	// empty leaves the JDK's default trust.
	private TrustManager[] trustManagers() throws Exception
	{
		if (StringUtil.isNullOrEmpty(sslAcceptServerCert))
		{
			// null makes SSLContext.init fall back to the JDK's default trust managers.
			return null;
		}
		if ("*".equals(sslAcceptServerCert))
		{
			return new TrustManager[] {new X509TrustManager()
			{
				public void checkClientTrusted(X509Certificate[] chain, String authType)
				{
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType)
				{
				}

				public X509Certificate[] getAcceptedIssuers()
				{
					return new X509Certificate[0];
				}
			}};
		}
		// Text that contains a PEM header is the certificate itself; any other text is taken as a
		// file path.
		byte[] pem = sslAcceptServerCert.contains("-----BEGIN") ? sslAcceptServerCert.getBytes(StandardCharsets.US_ASCII) : Files.readAllBytes(Path.of(sslAcceptServerCert));
		KeyStore ts = KeyStore.getInstance(KeyStore.getDefaultType());
		// An empty in-memory store that holds only this one certificate, so the server's chain
		// must be trusted by it alone.
		ts.load(null, null);
		ts.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pem)));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ts);
		return tmf.getTrustManagers();
	}

	/**
	 * Synchronized so that frames, and the segments of one frame, from different threads do not
	 * interleave, and so that only one reader thread is started.
	 */
	public synchronized void send(byte[] frame) throws IOException
	{
		Socket s = socket;
		if (reader == null)
		{
			// The reader is bound to the socket that is current at the first send; disconnect
			// clears this field so the next connection starts a new reader.
			reader = new Thread(() -> readFrames(s), "CQL reader " + connectionName);
			reader.setDaemon(true);
			reader.start();
		}
		OutputStream out = s.getOutputStream();
		if (!segments)
		{
			out.write(frame);
		}
		// A frame that does not fit one segment goes out in several that are not self-contained.
		for (int at = 0; segments && at < frame.length; )
		{
			int n = Math.min(MAX_PAYLOAD, frame.length - at);
			// The low 17 bits hold the payload length and bit 17 marks a self-contained segment. A
			// 100-byte frame gives 100 | 131072 = 131172, while a 200000-byte frame is sent as
			// 131071 and then 68929 bytes with that bit clear.
			int head = n | (n == frame.length ? 1 << 17 : 0);
			CRC32 crc = new CRC32();
			crc.update(CRC32_PREFIX);
			crc.update(frame, at, n);
			// 3 header bytes, 3 header CRC bytes, the payload and a 4-byte CRC32, all
			// little-endian, hence n + 10.
			ByteBuffer seg = ByteBuffer.allocate(n + 10).order(ByteOrder.LITTLE_ENDIAN);
			put3(seg, head);
			put3(seg, crc24(head));
			seg.put(frame, at, n).putInt((int)crc.getValue());
			out.write(seg.array());
			at += n;
		}
		out.flush();
	}

	private static void put3(ByteBuffer b, int v)
	{
		// Writes the low 24 bits, least significant byte first.
		b.put((byte)v).put((byte)(v >> 8)).put((byte)(v >> 16));
	}

	// CRC24 of a segment header's three bytes, least significant first.
	private static int crc24(int bytes)
	{
		// Each header byte is shifted into the top of the 24-bit register and reduced bit by bit;
		// the peer must use the same start value and polynomial for the checks to pass.
		int crc = 0x875060;
		for (int i = 0; i < 3; i++, bytes >>= 8)
		{
			crc ^= (bytes & 0xFF) << 16;
			for (int bit = 0; bit < 8; bit++)
			{
				crc <<= 1;
				if ((crc & 0x1000000) != 0)
				{
					crc ^= 0x1974F0B;
				}
			}
		}
		return crc & 0xFFFFFF;
	}

	/**
	 * Runs on the reader thread until the socket fails or closes. It reads the 9-byte header, then
	 * the body whose length is the big-endian int at offset 5, and dispatches on the opcode at
	 * offset 4.
	 */
	private void readFrames(Socket s)
	{
		try
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream(), reduceMemoryAllocation ? 8192 : 65536));
			ResponseHandler handler;
			while (true)
			{
				byte[] head = new byte[9];
				in.readFully(head);
				// For example, a body length of 16 gives a 25-byte array holding both header and
				// body, which is what handlers receive.
				byte[] frame = Arrays.copyOf(head, 9 + ByteBuffer.wrap(head, 5, 4).getInt());
				in.readFully(frame, 9, frame.length - 9);
				// From v5 on, the frames after READY or AUTHENTICATE come in segments.
				if ((head[0] & 0x7F) >= 5 && !segments && (head[4] == 0x02 || head[4] == 0x03))
				{
					segments = true;
					in = new DataInputStream(new SegmentInputStream(in));
				}
				// The stream id is the signed 16-bit value at offset 2, so 0xFFFF is looked up as
				// -1.
				short stream = ByteBuffer.wrap(head, 2, 2).getShort();
				// Opcode 0x0C (EVENT) is logged instead of delivered; a frame whose stream has no
				// handler is dropped.
				if (head[4] == 0x0C)
				{
					reportEvent(ByteBuffer.wrap(frame, 9, frame.length - 9));
				}
				else if ((handler = registry.get("" + stream)) != null)
				{
					handler.deliver(frame);
				}
			}
		}
		catch (IOException e)
		{
			// Only the loss of the current socket while still connected fails pending requests.
			// After disconnect, socket is null, so the error is ignored and the thread ends.
			if (connected && s == socket)
			{
				connected = false;
				registry.failAll(e);
			}
		}
	}

	private void reportEvent(ByteBuffer b) throws IOException
	{
		String type = CqlResponse.readString(b);
		StringBuilder sb = new StringBuilder("Event ").append(type).append(' ').append(CqlResponse.readString(b));
		if (type.equals("SCHEMA_CHANGE"))
		{
			String target = CqlResponse.readString(b);
			sb.append(' ').append(target).append(' ').append(CqlResponse.readString(b));
			if (!target.equals("KEYSPACE"))
			{
				sb.append('.').append(CqlResponse.readString(b));
			}
		}
		else
		{
			// The length byte is read signed; the address lengths 4 and 16 are positive either
			// way.
			byte[] address = new byte[b.get()];
			b.get(address);
			sb.append(' ').append(InetAddress.getByAddress(address).getHostAddress()).append(':').append(b.getInt());
		}
		if (listener != null)
		{
			listener.log(2, "[Connection: " + connectionName + "]", sb.toString());
		}
	}

	// The payloads of consecutive segments, each checked against its header and payload CRCs.
	private static class SegmentInputStream extends InputStream
	{
		private final DataInputStream in;
		/**
		 * Starts empty so that the first read fetches a segment.
		 */
		private byte[] payload = new byte[0];
		private int at;

		SegmentInputStream(DataInputStream in)
		{
			this.in = in;
		}

		@Override
		public int read() throws IOException
		{
			byte[] one = new byte[1];
			// Masks the byte into 0..255 as InputStream requires.
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException
		{
			// Loops so that zero-length segments are skipped; the end of the stream surfaces as
			// EOFException from readFully rather than as -1.
			while (at == payload.length)
			{
				byte[] head = new byte[6];
				in.readFully(head);
				int h = (head[0] & 0xFF) | (head[1] & 0xFF) << 8 | (head[2] & 0xFF) << 16;
				int crc = (head[3] & 0xFF) | (head[4] & 0xFF) << 8 | (head[5] & 0xFF) << 16;
				if (crc24(h) != crc)
				{
					throw new IOException("A segment header failed its CRC check.");
				}
				// Only the low 17 bits are the length; the self-contained flag in bit 17 is not
				// used when reading.
				payload = new byte[h & MAX_PAYLOAD];
				in.readFully(payload);
				CRC32 c = new CRC32();
				c.update(CRC32_PREFIX);
				c.update(payload);
				// The trailer is little-endian, so the big-endian readInt is byte-reversed before
				// the comparison.
				if (Integer.reverseBytes(in.readInt()) != (int)c.getValue())
				{
					throw new IOException("A segment payload failed its CRC check.");
				}
				at = 0;
			}
			// Returns at most what is left of the current segment, so a frame that spans segments
			// takes several calls, which readFully loops over.
			int n = Math.min(len, payload.length - at);
			System.arraycopy(payload, at, b, off, n);
			at += n;
			return n;
		}
	}

	public void disconnect() throws IOException
	{
		// State is reset before closing, so when the reader's blocked read fails it finds socket
		// no longer equal to its own and stays silent.
		connected = false;
		segments = false;
		reader = null;
		Socket s = socket;
		socket = null;
		if (sshSession != null)
		{
			sshSession.disconnect();
			sshSession = null;
		}
		if (s != null)
		{
			s.close();
		}
	}
}
