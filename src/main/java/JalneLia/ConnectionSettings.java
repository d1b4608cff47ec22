package JalneLia;

import java.sql.DriverManager;
import java.util.List;
import java.util.TreeMap;

/**
 * The properties of one connection, by case-insensitive name, and its log, written to the
 * DriverManager log writer up to the level set by Verbosity; it is also the CQL session's
 * listener and property source.
 */
public class ConnectionSettings implements AuthProvider, ConnectionListener
{
    /**
     * Keys ignore case: "Server" and "server" are one property, and a later put replaces the
     * earlier value.
     */
    private final TreeMap<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Must be set before the procedure lookups, which query through it.
     */
    private CqlConnection session;

    public synchronized String getProperty(String name)
    {
        // Values are stored as Objects and read through toString. A null value reads as unset.
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public synchronized void putValue(String name, Object value)
    {
        values.put(name, value);
    }

    public void setProperty(String name, String value)
    {
        putValue(name, value);
    }

    // The connection's value, else the driver default.
    public Object getPropertyValue(ConnectionProperty property)
    {
        String value = getProperty(property.name());
        // Looked up by the constant's name. Only an unset value falls back to the driver default,
        // while an empty string is kept.
        return value != null ? value : DriverDefaults.current.get(property);
    }

    public String getPropertyString(ConnectionProperty property)
    {
        return (String) getPropertyValue(property);
    }

    public boolean getPropertyBoolean(ConnectionProperty property)
    {
        return StringUtil.toBoolean(getPropertyString(property), false);
    }

    public boolean getBooleanProperty(String name, boolean defaultValue)
    {
        return StringUtil.toBoolean(getProperty(name), defaultValue);
    }

    // A comma-separated value as a list.
    public String[] getPropertyList(ConnectionProperty property, String[] defaultValue)
    {
        String value = getPropertyString(property);
        // Null or empty gives defaultValue.
        return StringUtil.isNullOrEmpty(value) ? defaultValue : StringUtil.split(value, true, ',');
    }

    // Seconds to wait for the settings store lock.
    public int getLockTimeout()
    {
        // 5 when the property is unset.
        return StringUtil.toInt(getProperty("OAuthSettingsLockTimeout"), 5);
    }

    // The file store named by OAuthSettingsLocation, or null when none is set.
    public SettingsStore getSettingsStore()
    {
        String location = getProperty("OAuthSettingsLocation");
        // A new store is made on each call.
        return StringUtil.isNullOrEmpty(location) ? null : new SettingsStore(location);
    }

    // The CQL session the connection runs on.
    public CqlConnection getSession()
    {
        return session;
    }

    public void setSession(CqlConnection session)
    {
        this.session = session;
    }

    // CQL names follow the PostgreSQL rules: unquoted ones fold to lower case, quoted ones keep their text.
    public SqlDialect getDialect()
    {
        // A new dialect object on each call.
        return new PostgreSqlDialect();
    }

    public ConnectionSettings getParameterSettings()
    {
        // The same object serves as the parameter settings.
        return this;
    }

    // A procedure is a user-defined function: its arguments (direction 1) and its return value
    // (direction 6, named as the function); none when there is no such function.
    public ColumnSet getProcedureColumns(String catalog, String schema, String name) throws ProcessingException
    {
        return readFunction(schema, name, true);
    }

    public ColumnSet getProcedureParameters(String catalog, String schema, String name) throws ProcessingException
    {
        return readFunction(schema, name, false);
    }

    // Of an overloaded function, the first the server lists; the schema defaults to the Keyspace property.
    private ColumnSet readFunction(String schema, String name, boolean withResult) throws ProcessingException
    {
        // An empty or null schema falls back to the Keyspace property.
        String keyspace = StringUtil.defaultIfEmpty(schema, getProperty("Keyspace"));
        // Bound in the order of the two ? markers, both as text.
        QueryOptions values = new QueryOptions();
        values.add("text", keyspace);
        values.add("text", name);
        ColumnSet columns = new ColumnSet();
        List<Object[]> rows;
        try
        {
            rows = session.executeQuery("SELECT argument_names, argument_types, return_type FROM system_schema.functions WHERE keyspace_name = ? AND function_name = ?", values).getRows();
        }
        catch (Exception e)
        {
            // Any failure of the query is wrapped with the keyspace and the function name.
            throw ErrorFactory.createWithCause("ConnectionSettings", "Reading the function {0}.{1} failed: {2}", e, new Object[] { keyspace, name, StringUtil.getMessage(e) });
        }
        // Only the first row is used. Further overloads are ignored.
        if (rows.size() > 0)
        {
            List<?> names = (List<?>) rows.get(0)[0];
            List<?> types = (List<?>) rows.get(0)[1];
            // argument_names and argument_types are read as parallel lists, so index i pairs a
            // name with its type.
            for (int i = 0; i < names.size(); i++)
                columns.getColumns().add(new ParameterDescriptor(keyspace, name, (String) names.get(i), (String) types.get(i), 1));
            if (withResult)
                columns.getColumns().add(new ParameterDescriptor(keyspace, name, name, (String) rows.get(0)[2], 6));
        }
        return columns;
    }

    public void log(int level, LogCategory category, String pattern, Object... args)
    {
        write(level, "[" + category + "] " + StringUtil.format(pattern, args));
    }

    public void logException(Exception e, int level)
    {
        write(level, StringUtil.getMessage(e));
    }

    public void log(int level, String source, String message)
    {
        write(level, source + " " + message);
    }

    // The settings the CQL session opens with; an unset property keeps the session's default.
    public CqlSettings getCqlSettings()
    {
        CqlSettings s = new CqlSettings();
        s.host = getProperty("Server");
        // Each unset property keeps the default already in CqlSettings, e.g. port 9042.
        s.port = StringUtil.toInt(getProperty("Port"), s.port);
        s.user = getProperty("User");
        s.password = getProperty("Password");
        s.keyspace = getProperty("Keyspace");
        s.authMechanism = StringUtil.defaultIfEmpty(getProperty("AuthScheme"), s.authMechanism);
        s.ldapServer = getProperty("LDAPServer");
        s.ldapBindDn = getProperty("LDAPBindDN");
        s.ldapBindPassword = getProperty("LDAPBindPassword");
        s.ldapBaseDn = getProperty("LDAPBaseDN");
        s.ldapUserPrefix = StringUtil.defaultIfEmpty(getProperty("LDAPUserPrefix"), s.ldapUserPrefix);
        s.useSsh = getBooleanProperty("UseSSH", false);
        s.sshHost = getProperty("SSHServer");
        s.sshPort = StringUtil.toInt(getProperty("SSHPort"), s.sshPort);
        s.sshUser = getProperty("SSHUser");
        s.sshPassword = getProperty("SSHPassword");
        s.sshAuthMode = getProperty("SSHAuthMode");
        s.sshAcceptServerHostKey = getProperty("SSHServerFingerprint");
        s.sshCertStore = getProperty("SSHClientCert");
        s.sshCertStoreType = getProperty("SSHClientCertType");
        s.sshCertStorePassword = getProperty("SSHClientCertPassword");
        s.sshCertSubject = getProperty("SSHClientCertSubject");
        s.useSsl = getBooleanProperty("UseSSL", false);
        s.sslCertStore = getProperty("SSLClientCert");
        s.sslCertStoreType = getProperty("SSLClientCertType");
        s.sslCertStorePassword = getProperty("SSLClientCertPassword");
        s.sslCertSubject = getProperty("SSLClientCertSubject");
        s.sslAcceptServerCert = getProperty("SSLServerCert");
        s.firewallHost = getProperty("FirewallServer");
        s.firewallPort = StringUtil.toInt(getProperty("FirewallPort"), s.firewallPort);
        s.firewallUser = getProperty("FirewallUser");
        s.firewallPassword = getProperty("FirewallPassword");
        s.firewallType = StringUtil.defaultIfEmpty(getProperty("FirewallType"), s.firewallType);
        s.timeout = StringUtil.toInt(getProperty("Timeout"), s.timeout);
        // Defaults to 1, the same threshold write uses.
        s.logLevel = StringUtil.toInt(getProperty("Verbosity"), 1);
        s.pageSize = StringUtil.toInt(getProperty("PageSize"), s.pageSize);
        return s;
    }

    private void write(int level, String message)
    {
        // A line is written when its level is at or below Verbosity. With Verbosity 2, levels 1
        // and 2 appear. Verbosity is read on every write, so a change applies at once.
        if (level <= StringUtil.toInt(getProperty("Verbosity"), 1))
            DriverManager.println(message);
    }
}
