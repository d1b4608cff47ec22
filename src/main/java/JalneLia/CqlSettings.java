/*
 * Carries the options a CQL session opens with, filled field by field from the connection
 * properties. The initializers are the defaults kept when a property is unset, such as port 9042,
 * SSH port 22, timeout 60, basic authentication and no firewall.
 */
package JalneLia;

/**
 * Plain holder of the settings a CQL session reads when it opens; no field is checked here.
 */
public class CqlSettings
{
	public String host;
	public int port = 9042;
	public String user;
	public String password;
	public String keyspace;
	public String authMechanism = "basic";
	public String ldapServer;
	public String ldapBindDn;
	public String ldapBindPassword;
	public String ldapBaseDn;
	public String ldapUserPrefix = "uid=";
	public boolean useSsh;
	public String sshHost;
	public int sshPort = 22;
	public String sshUser;
	public String sshPassword;
	public String sshAuthMode;
	public String sshAcceptServerHostKey;
	public String sshCertStore;
	public String sshCertStoreType;
	public String sshCertStorePassword;
	public String sshCertSubject;
	public boolean useSsl;
	public String sslCertStore;
	public String sslCertStoreType;
	public String sslCertStorePassword;
	public String sslCertSubject;
	public String sslAcceptServerCert;
	public String firewallHost;
	/**
	 * This stays 0 unless a FirewallPort property sets it.
	 */
	public int firewallPort;
	public String firewallUser;
	public String firewallPassword;
	public String firewallType = "none";
	public int timeout = 60;
	/**
	 * When filled from the connection settings, this takes the Verbosity property, or 1 when that
	 * is unset.
	 */
	public int logLevel;
	/**
	 * This stays 0 unless PageSize is set, and CqlRequest writes a page size only when it is above
	 * 0.
	 */
	public int pageSize;
	public int protocolFlags;
	public boolean subscribeEvents;
}
