/*
 * Plain public holder for user, host, timeout and proxy values, without behaviour.
 */
package JalneLia;

public class ConnectionInfo 
{
	public String username;
	public String hostname;
	public long connectTimeout;
	public long readTimeout;
	public String proxyHost;
	public String proxyType;
}
