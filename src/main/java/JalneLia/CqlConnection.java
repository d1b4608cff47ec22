/*
 * Drives one client connection to a CQL server over a SocketTransport. open configures the
 * transport, creates the stream id pool and sends STARTUP, then authenticates when asked,
 * optionally registers for events, runs ConnectionInitializer and switches keyspace, in that
 * order. Each request then takes the same path: take a stream id, send through sendRequest,
 * release the id, and turn an ErrorResponse into a CqlException with checkError. sendRequest
 * connects lazily and waits on a ResponseHandler registered under the id. The warnings list is
 * shared by sendRequest and checkError and holds only the latest response's warnings.
 */
package JalneLia;

import java.util.ArrayList;
import java.util.List;

public final class CqlConnection implements ConnectionContract 
{
	private CqlSettings settings;
	private byte protocolVersion;
	private SocketTransport transport;
	private StreamIdPool streamIdPool;
	private EventRegistry responseHandlers;
	private String connectionName;
	/**
	 * Set only at the very end of a successful open and cleared by close; isConnected asks the
	 * transport instead.
	 */
	private boolean opened;
	private SessionState sessionState;
	private ConnectionListener listener;
	private AuthProvider authProvider;
	/**
	 * Refilled on every sendRequest so that checkError can append the latest response's warnings
	 * to its error text.
	 */
	private ArrayList<String> warnings = new ArrayList<>();

	public CqlConnection(ConnectionListener listener, byte protocolVersion, String connectionName)
	{
		this.protocolVersion = protocolVersion;
		this.sessionState = new SessionState();
		this.connectionName = connectionName;
		this.opened = false;
		this.listener = listener;
	}

	public void setSettings(CqlSettings settings)
	{
		this.settings = settings;
	}
	
	public void setAuthProvider(AuthProvider authProvider)
	{
		this.authProvider = authProvider;
	}
	
	public void open() throws Exception
	{
		createTransport();
		// The pool must exist before startup, because every request, STARTUP included, takes a
		// stream id from it. Each open builds a fresh transport and pool.
		streamIdPool = new StreamIdPool();
		CqlResponse r = startup();
		checkError(r);
		
		// Only a ReadyResponse names an authenticator and triggers login; after a ReadyAck, r
		// stays as it is.
		if (r instanceof ReadyResponse)
		{
			String authenticator = ((ReadyResponse)r).getAuthenticator();
			r = authenticate(authenticator);
			checkError(r);
		}

		// Registration needs the handshake to have ended in ReadyAck or AuthenticatedResponse;
		// checkError has already thrown for an error reply.
		if (settings.subscribeEvents && (r instanceof ReadyAck || r instanceof AuthenticatedResponse))
		{
			r = registerEvents();
			checkError(r);
		}

		ConnectionInitializer initializer = new ConnectionInitializer(this);
		initializer.run();
		
		if (!StringUtil.isNullOrEmpty(settings.keyspace))
		{
			r = sendQueryInternal("USE " + settings.keyspace, null, null); //$NON-NLS-1$
			checkError(r);
			// The keyspace that the server reports back is stored, not the configured text.
			sessionState.keyspace = ((ResultResponse)r).getKeyspace();
		}
		// If any step above throws, opened stays false.
		opened = true;
	}

	public void close() throws Exception
	{
		// close disconnects only a live transport but always clears opened, so a second call just
		// clears it again.
		if (transport.isConnected())
		{
			transport.disconnect();
		}
		opened = false;
	}

	public boolean isOpen()
	{
		return opened;
	}

	public ResultResponse executeQuery(String cql, QueryOptions qo) throws Exception
	{
		return executeQueryRaw(cql, null, qo);
	}

	public ResultResponse prepareStatement(String cql) throws Exception
	{
		CqlRequest request = null;
		request = new PrepareRequest(protocolVersion, nextStreamId(), getSettings().protocolFlags, cql);
		CqlResponse response = sendRequest(request);
		// The id is released before checkError, so an error reply does not keep it out of the
		// pool.
		releaseStreamId(response.getHeader().getStreamId());
		checkError(response);
		if (response instanceof ResultResponse)
		{
			return ((ResultResponse)response);
		} else {
			logMessage(0, "Unknown response."); //$NON-NLS-1$
			throw CqlException.create("prepare", "Unknown response.", new Object[0]);//$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	public ResultResponse prepareBound(PreparedQuery pq, PreparedMetadata metadata) throws Exception
	{
		CqlRequest request = null;
		request = new PrepareBoundRequest(protocolVersion, nextStreamId(), getSettings().protocolFlags, pq, metadata);
		CqlResponse response = sendRequest(request);
		releaseStreamId(response.getHeader().getStreamId());
		checkError(response);
		if (response instanceof ResultResponse)
		{
			return ((ResultResponse)response);
		} else {
			logMessage(0, "Unknown response."); //$NON-NLS-1$
			throw CqlException.create("prepare", "Unknown response.", new Object[0]);//$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * state goes to the QueryRequest unchanged; when it is non-null, sendQueryInternal skips
	 * logging the query text.
	 */
	public ResultResponse executeQueryRaw(String cql, byte[] state, QueryOptions qo) throws Exception
	{
		CqlResponse response = sendQueryInternal(cql, state, qo);
		checkError(response);
		if (response instanceof ResultResponse)
		{
			return ((ResultResponse)response);
		} else {
			logMessage(0, "Unknown response."); //$NON-NLS-1$
			throw CqlException.create("executeQuery", "Unknown response.", new Object[0]);//$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Unlike executeQuery, this binds no parameters and runs no error check, so the caller
	 * receives an ErrorResponse as a plain value.
	 */
	public CqlResponse sendQuery(String cql) throws Exception
	{
		logMessage(2, StringUtil.format("CQL query: [{0}].", new String[]{cql})); //$NON-NLS-1$
		CqlRequest request = new QueryRequest(protocolVersion, nextStreamId(), getSettings().protocolFlags, cql, getSettings().pageSize, null);
		CqlResponse response = sendRequest(request);
		releaseStreamId(response.getHeader().getStreamId());
		return response;
	}

	public CqlResponse executeBatch(List<String> cql, List<QueryOptions> qo) throws Exception
	{
		CqlRequest request = null;
		if (listener != null)
		{
			StringBuilder sb = new StringBuilder();
			for (String s: cql)
			{
				sb.append(s).append(StringUtil.NEW_LINE);
			}
			logMessage(2, StringUtil.format("CQL batch queries: [{0}].", new String[]{sb.toString()})); //$NON-NLS-1$
		}
		request = new BatchRequest(protocolVersion, nextStreamId(), getSettings().protocolFlags, cql, qo);
		CqlResponse response = sendRequest(request);
		releaseStreamId(response.getHeader().getStreamId());
		return response;
	}

	public CqlSettings getSettings()
	{
		return settings;
	}

	public byte getProtocolVersion()
	{
		return protocolVersion;
	}

	public SessionState getSessionState()
	{
		return sessionState;
	}

	/**
	 * Fails with CqlException rather than waiting when no id is free. Every caller releases its id
	 * once the response is read; otherwise the pool would drain.
	 */
	private short nextStreamId() throws Exception
	{
		if (streamIdPool.isExhausted())
		{
			throw CqlException.create("executeQuery", "The stream Id reached the maximum value.", new Object[0]); //$NON-NLS-1$
		}

		return streamIdPool.acquire();
	}

	private void releaseStreamId(short id)
	{
		streamIdPool.release(id);
	}
	
	/**
	 * Configures the transport from settings without connecting; startup or sendRequest connects
	 * later. A new EventRegistry is made for each transport, so handlers from an earlier transport
	 * are not carried over.
	 */
	private void createTransport()
	{
		transport = new SocketTransport(settings.host, settings.port);
		if (settings.useSsh)
		{
			transport.setSshEnabled(true);
			transport.setSshHost(settings.sshHost);
			transport.setSshPort(settings.sshPort);
			transport.setSshUser(settings.sshUser);
			// The password is passed only when the auth mode is empty or Password in any case. The
			// cert store is used only for PUBLIC_KEY, and any non-empty mode is forwarded as
			// given.
			if (StringUtil.isNullOrEmpty(settings.sshAuthMode) || StringUtil.equalsIgnoreCase("Password", settings.sshAuthMode))
			{
				transport.setSshPassword(settings.sshPassword);
			}
			transport.setSshAcceptServerHostKey(settings.sshAcceptServerHostKey);
			if (settings.logLevel >= 5) {
				transport.addConfig("LogSSHPackets=true"); //$NON-NLS-1$
			}
			if (!StringUtil.isNullOrEmpty(settings.sshCertStore) && StringUtil.equalsIgnoreCase("PUBLIC_KEY", settings.sshAuthMode))
			{
				transport.setSshCert(settings.sshCertStoreType,
						settings.sshCertStore, 
						settings.sshCertStorePassword, 
						settings.sshCertSubject);
			}
			if (!StringUtil.isNullOrEmpty(settings.sshAuthMode))
			{
				transport.setSshAuthMode(settings.sshAuthMode);
			}
		}

		if (authProvider != null)
		{
			transport.setAuthProvider(authProvider);
		}
		
		if (!StringUtil.isNullOrEmpty(settings.firewallHost))
		{
			transport.setFirewallHost(settings.firewallHost);
			transport.setFirewallPort(settings.firewallPort);
			if (!StringUtil.isNullOrEmpty(settings.firewallUser))
			{
				transport.setFirewallUser(settings.firewallUser);
				transport.setFirewallPassword(settings.firewallPassword);
			}
			// Matching ignores case; a type not listed here leaves the firewall type untouched.
			if (settings.firewallType.equalsIgnoreCase("none"))
			{
				transport.setFirewallType(0); // PROXY_NONE
			} else if (settings.firewallType.equalsIgnoreCase("tunnel"))
			{
				transport.setFirewallType(1); // PROXY_TOTUNNEL
			} else if (settings.firewallType.equalsIgnoreCase("socks4"))
			{
				transport.setFirewallType(2); // PROXY_SOCKS4
			} else if (settings.firewallType.equalsIgnoreCase("socks5"))
			{
				transport.setFirewallType(3); // PROXY_SOCKS5;
			}
		}

		// This memory option is added only for direct connections, not over SSH.
		if (!settings.useSsh)
		{
			transport.addConfig("ReduceMemoryAllocation=true"); //$NON-NLS-1$
		}
		
		// With SSL on, TLS starts explicitly after connecting through startSsl; otherwise the
		// start mode is NONE.
		if (settings.useSsl)
		{
			if (!StringUtil.isNullOrEmpty(settings.sslCertStore))
			{
				transport.setSslCert(settings.sslCertStoreType, settings.sslCertStore, settings.sslCertStorePassword, settings.sslCertSubject);
			}
			transport.setSslAcceptServerCert(settings.sslAcceptServerCert);
			transport.setSslStartMode("EXPLICIT");
		}
		else
		{
			transport.setSslStartMode("NONE");
		}
		transport.setConnectionName(connectionName);
		transport.setListener(listener);
		transport.setTimeout(settings.timeout);
		responseHandlers = new EventRegistry();
		transport.setResponseRegistry(responseHandlers);
	}

	/**
	 * Connects if needed, then sends STARTUP at the current version. If the reply is error code
	 * 10, the transport is dropped and STARTUP is resent once at the version from that reply's
	 * header; sendRequest reconnects because the transport is now down. Example: a header version
	 * of 4 sends the retry at 4, and protocolVersion becomes 4 only if the retry returns a ready
	 * response.
	 */
	private CqlResponse startup() throws Exception
	{
		CqlResponse response = null;
		CqlRequest request = null;
		byte version = protocolVersion;
		if (!transport.isConnected())
		{
			transport.setConnected(true);
			if (settings.useSsh)
			{
				transport.sshLogon();
			}
			if (settings.useSsl)
			{
				transport.startSsl();
			}
			// The second check catches a connect, SSH logon or SSL start that left the transport
			// unconnected.
			if (!transport.isConnected())
			{
				throw CqlException.create("open", "The connection is not open.", new Object[0]); //$NON-NLS-1$
			}
		}
		request = new StartupRequest(version, nextStreamId());
		response = sendRequest(request);
		releaseStreamId(response.getHeader().getStreamId());
		if (response instanceof ErrorResponse && ((ErrorResponse)response).getCode() == 10)
		{
			transport.disconnect();
			version = response.getHeader().getVersion();
			request = new StartupRequest(version, nextStreamId());
			response = sendRequest(request);
			releaseStreamId(response.getHeader().getStreamId());
		}
		// A failed retry, or any other error reply, is thrown here with its warnings attached.
		checkError(response);
		if (response instanceof ReadyAck || response instanceof ReadyResponse)
		{
			protocolVersion = version;
			return response;
		} else {
			throw CqlException.create("startup", "Unknown response.", new Object[0]);//$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	private CqlResponse registerEvents() throws Exception
	{
		CqlResponse response = null;
		CqlRequest request = null;
		request = new RegisterRequest(protocolVersion, nextStreamId());
		response = sendRequest(request);
		releaseStreamId(response.getHeader().getStreamId());
		// An error from REGISTER is thrown with only its message; only a ReadyAck counts as
		// success.
		if (response instanceof ErrorResponse)
		{
			throw CqlException.create("registerEvents", "The CQL error message is '{0}'.", new Object[]{((ErrorResponse)response).getMessage()}); //$NON-NLS-1$
		}
		if (response instanceof ReadyAck)
		{
			return response;
		} else {
			throw CqlException.create("registerEvents", "Unknown response.", new Object[0]); //$NON-NLS-1$
		}
	}
	
	/**
	 * Picks the exchange by settings.authMechanism, compared without case. basic and dse send one
	 * encoded user and password answer. Kerberos trades tokens. ldap checks the credentials
	 * against the directory first and then sends the same answer as basic.
	 */
	private CqlResponse authenticate(String requiredAuthenticator) throws Exception
	{
		CqlResponse response = null;
		CqlRequest request = null;
		byte[] answer = null;
		if (StringUtil.equalsIgnoreCase(settings.authMechanism, "basic") || StringUtil.equalsIgnoreCase(settings.authMechanism, "dse")) //$NON-NLS-1$
		{
			answer = new CredentialsEncoder().encode(new String[]{settings.user, settings.password});
			request = new AuthResponseRequest(protocolVersion, answer, nextStreamId());
			response = sendRequest(request);
		}
		else if (StringUtil.equalsIgnoreCase(settings.authMechanism, "kerberos")) //$NON-NLS-1$
		{
			KerberosClient kerberos = new KerberosClient(authProvider);
			kerberos.setMutualAuth(false);
			answer = null;
			// Kerberos tokens are exchanged until the client reports completion or the server
			// sends anything other than a challenge. Every round takes a new stream id, released
			// before the next round; the last is released below.
			while(true)
			{
				answer = kerberos.nextToken();
				request = new AuthResponseRequest(protocolVersion, answer, nextStreamId());
				response = sendRequest(request);
				if (response instanceof AuthChallenge)
				{
					byte[] challenge = ((AuthChallenge)response).getToken();
					kerberos.acceptChallenge(challenge);
					if (kerberos.isComplete())
					{
						// Leaving here keeps this round's id; the release after the branches frees
						// it, as it does for the single-round mechanisms.
						break;
					}
					releaseStreamId(response.getHeader().getStreamId());
				}
				else {
					break;
				}
			}
		}
		else if (StringUtil.equalsIgnoreCase(settings.authMechanism, "ldap")) //$NON-NLS-1$
		{
			// Binds as the configured service DN, finds the user's DN under the base DN by prefix
			// plus user name, then binds as that DN with the user's password, all before any
			// credentials go to the server.
			LdapClient ldap = new LdapClient(settings);
			ldap.bind(settings.ldapBindDn, settings.ldapBindPassword);
			String userDn = ldap.findDn(settings.ldapBaseDn, settings.ldapUserPrefix + settings.user);
			ldap.bind(userDn, settings.password);
			answer = new CredentialsEncoder().encode(new String[]{settings.user, settings.password});
			request = new AuthResponseRequest(protocolVersion, answer, nextStreamId());
			response = sendRequest(request);
		}
		releaseStreamId(response.getHeader().getStreamId());
		if (response instanceof ErrorResponse)
		{
			throw CqlException.create("login", "The CQL error message is '{0}'.", new Object[]{((ErrorResponse)response).getMessage()}); //$NON-NLS-1$
		}
		if (response instanceof AuthenticatedResponse)
		{
			return response;
		}
		else
		{
			throw CqlException.create("login", "Unknown response.", new Object[0]); //$NON-NLS-1$
		}
	}
	
	/**
	 * Logs the query only when state is null. Parameters are attached only when qo is non-null and
	 * holds at least one value.
	 */
	private CqlResponse sendQueryInternal(String cql, byte[] state, QueryOptions qo) throws Exception
	{
		if (null == state)
		{
			logMessage(2, StringUtil.format("CQL query: [{0}].", new String[]{cql})); //$NON-NLS-1$
		}
		QueryRequest request = new QueryRequest(protocolVersion, nextStreamId(), getSettings().protocolFlags, cql, getSettings().pageSize, state);
		if (qo != null && qo.getCount() > 0)
		{
			request.setParameters(qo.getTypes(), qo.getValues(), qo.getNames());
		}
		CqlResponse response = sendRequest(request);
		releaseStreamId(response.getHeader().getStreamId());
		return response;
	}

	/**
	 * Connects on demand with the same SSH and SSL steps as startup. The handler is registered
	 * under the stream id as text before the frame is sent, so a reply for that id has a waiter,
	 * and it is unregistered after the read.
	 */
	private CqlResponse sendRequest(CqlRequest request) throws Exception
	{
		if (!transport.isConnected())
		{
			transport.setConnected(true);
			if (settings.useSsh)
			{
				transport.sshLogon();
			}
			if (settings.useSsl)
			{
				transport.startSsl();
			}
			if (!transport.isConnected())
			{
				throw CqlException.create("sendRequest", "The connection is not open.", new Object[0]); //$NON-NLS-1$
			}
		}
		CqlResponse response = null;
		FrameBuffer fb = new FrameBuffer();
		request.writeBody(fb);
		byte[] b = request.toBytes(fb);
		ResponseHandler rh = new ResponseHandler(settings.timeout, this);
		responseHandlers.register("" + request.getStreamId(), rh); //$NON-NLS-1$
		this.transport.send(b);
		// Cleared after sending and refilled by ResponseReader. Each warning is logged at level 1
		// and kept for checkError.
		warnings.clear();
		response = ResponseReader.read(rh, warnings);
		for (String w: warnings)
		{
			logMessage(1, w);
		}
		responseHandlers.unregister("" + request.getStreamId()); //$NON-NLS-1$
		return response;
	}
	
	/**
	 * Non-error responses pass through unchanged. An error is logged at level 0 and thrown, with
	 * the latest warnings joined by ';' after the message. Example: message Bad with warnings a
	 * and b gives 'Bad. a;b' in the error text.
	 */
	private void checkError(CqlResponse response) throws Exception
	{
		if (response instanceof ErrorResponse)
		{
			logMessage(0, CqlException.formatMessage("The CQL error message is '{0}'.", new Object[]{((ErrorResponse)response).getMessage()}));
			StringBuilder wb = new StringBuilder();
			for (String w: warnings) {
				if (wb.length() > 0) {
					wb.append(";"); //$NON-NLS-1$
				}
				wb.append(w);
			}
			if (wb.length() > 0)
			{
				String w = StringUtil.format("{0}. {1}", new String[]{((ErrorResponse)response).getMessage(), wb.toString()}); //$NON-NLS-1$
				throw CqlException.create("checkError", "The CQL error message is '{0}'.", new Object[]{w}); //$NON-NLS-1$
			} else {
				throw CqlException.create("checkError", "The CQL error message is '{0}'.", new Object[]{((ErrorResponse)response).getMessage()}); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Prefixes each line with the connection name; with no listener, nothing is logged.
	 */
	public void logMessage(int level, String msg)
	{
		if (listener != null)
		{
			listener.log(level, "[Connection: " + connectionName + "]", msg);
		}
	}

	@Override
	public boolean isConnected()
	{
		return transport.isConnected();
	}
}
