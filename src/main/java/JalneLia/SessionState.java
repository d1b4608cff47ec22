package JalneLia;

/**
 * What the server told a session about itself: its current keyspace and release version.
 */
public class SessionState
{
	/**
	 * Both fields stay null until they are assigned.
	 */
	public String keyspace;
	public String releaseVersion;
}
