package JalneLia;

/**
 * Receives a CQL session's log lines and the server's events.
 */
public interface ConnectionListener
{
	/**
	 * One log line: its level, the source's name and the message.
	 */
	void log(int level, String source, String message);
}
