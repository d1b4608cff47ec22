package JalneLia;

/**
 * A connection that can tell whether it is connected.
 */
public interface ConnectionContract
{
	/**
	 * Answers for the state at the time of the call.
	 */
	boolean isConnected();
}
