package JalneLia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import javax.net.ssl.SSLHandshakeException;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.Test;

class SocketTransportTest
{
	static String version(CqlSettings s) throws Exception
	{
		CqlConnection c = CqlConnectionTest.open(s, 4);
		String v = c.getSessionState().releaseVersion;
		c.close();
		return v;
	}

	@Test
	void tlsTrustsAnyCertificateOnlyWithStar() throws Exception
	{
		CqlSettings s = CqlConnectionTest.settings(null);
		s.useSsl = true;
		// '*' accepts any server certificate; with an empty value the handshake fails.
		s.sslAcceptServerCert = "*";
		assertEquals("5.0.9", version(s));
		s.sslAcceptServerCert = "";
		assertThrows(SSLHandshakeException.class, () -> version(s));
	}

	@Test
	void tlsStartsAgainWhenTheVersionIsRetried() throws Exception
	{
		// Passes on only the connections that open with a TLS handshake record.
		ServerSocket relay = new ServerSocket(0);
		new Thread(() ->
		{
			while (!relay.isClosed())
			{
				try
				{
					Socket client = relay.accept();
					int first = client.getInputStream().read();
					if (first != 0x16)
					{
						client.close();
						continue;
					}
					// The byte already read is sent first, so the server sees the whole record.
					Socket server = new Socket("127.0.0.1", 9042);
					server.getOutputStream().write(first);
					// Two threads copy the two directions independently until each stream ends.
					new Thread(() -> pipe(server, client)).start();
					new Thread(() -> pipe(client, server)).start();
				}
				catch (Exception e)
				{
				}
			}
		}).start();
		CqlSettings s = CqlConnectionTest.settings(null);
		s.port = relay.getLocalPort();
		s.useSsl = true;
		s.sslAcceptServerCert = "*";
		// Asking for version 7 ends at version 5; every retried version opens a new connection,
		// which has to begin with a TLS handshake to pass the relay.
		CqlConnection c = CqlConnectionTest.open(s, 7);
		assertEquals(5, c.getProtocolVersion());
		c.close();
		relay.close();
	}

	@Test
	void sshTunnelChecksTheHostKey() throws Exception
	{
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Any user is accepted whose password is tunnel.
		sshd.setPasswordAuthenticator((user, password, session) -> password.equals("tunnel"));
		// Port forwarding has to be allowed for the tunnel to reach the node.
		sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		sshd.start();
		CqlSettings s = CqlConnectionTest.settings(null);
		s.useSsh = true;
		s.sshHost = "127.0.0.1";
		s.sshPort = sshd.getPort();
		s.sshUser = "me";
		s.sshPassword = "tunnel";
		// '*' accepts any host key; a fingerprint that does not match makes the connection fail
		// with a message naming HostKey.
		s.sshAcceptServerHostKey = "*";
		s.logLevel = 5;
		assertEquals("5.0.9", version(s));
		s.sshAcceptServerHostKey = "SHA256:other";
		assertTrue(assertThrows(CqlException.class, () -> version(s)).getMessage().contains("HostKey"));
		sshd.stop();
	}

	@Test
	void httpTunnelProxyCarriesTheSession() throws Exception
	{
		ServerSocket proxy = new ServerSocket(0);
		StringBuilder request = new StringBuilder();
		Thread t = new Thread(() ->
		{
			try (Socket client = proxy.accept(); Socket server = new Socket("127.0.0.1", 9042))
			{
				InputStream in = client.getInputStream();
				// Reads one byte at a time until the blank line that ends the request headers,
				// then answers 200 so the client runs its session over the same socket.
				while (request.indexOf("\r\n\r\n") < 0)
				{
					request.append((char)in.read());
				}
				client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
				// One direction is copied on a new thread and the other on this one; both sockets
				// close when the try block ends.
				new Thread(() -> pipe(server, client)).start();
				pipe(client, server);
			}
			catch (Exception e)
			{
			}
		});
		t.start();
		CqlSettings s = CqlConnectionTest.settings(null);
		s.firewallHost = "127.0.0.1";
		s.firewallPort = proxy.getLocalPort();
		s.firewallType = "tunnel";
		s.firewallUser = "u";
		s.firewallPassword = "p";
		assertEquals("5.0.9", version(s));
		// The client asks for the node's address with CONNECT and sends the firewall user and
		// password as Basic proxy credentials.
		assertTrue(request.toString().startsWith("CONNECT 127.0.0.1:9042 HTTP/1.1"));
		assertTrue(request.toString().contains("Proxy-Authorization: Basic dTpw"));
		proxy.close();
	}

	/**
	 * Copies until the source ends or a socket fails; a failure just ends the copy.
	 */
	static void pipe(Socket from, Socket to)
	{
		try
		{
			from.getInputStream().transferTo(to.getOutputStream());
		}
		catch (Exception e)
		{
		}
	}
}
