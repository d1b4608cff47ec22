package JalneLia;

/**
 * Waits for the frame answering one request: the transport's reader hands it over, or the
 * failure that ended the connection.
 */
public class ResponseHandler
{
	private final int timeout;
	private final CqlConnection connection;
	private byte[] frame;
	private Exception failure;

	public ResponseHandler(int timeout, CqlConnection connection)
	{
		this.timeout = timeout;
		this.connection = connection;
	}

	public synchronized void deliver(byte[] frame)
	{
		this.frame = frame;
		notifyAll();
	}

	public synchronized void fail(Exception failure)
	{
		this.failure = failure;
		notifyAll();
	}

	// The frame, waiting at most timeout seconds (0: no limit).
	public synchronized byte[] await() throws Exception
	{
		// There is one deadline for all waits: with timeout 5 it falls 5000 ms after the call,
		// however many wakeups occur.
		long end = System.currentTimeMillis() + timeout * 1000L;
		// A frame delivered before await() is not lost: the loop sees it and never waits.
		while (frame == null && failure == null)
		{
			long left = end - System.currentTimeMillis();
			if (timeout > 0 && left <= 0)
			{
				connection.logMessage(0, "No answer from the server in time.");
				throw CqlException.create("read", "The server did not answer within {0} seconds.", new Object[]{timeout});
			}
			// Every wakeup rechecks the loop, so a spurious wakeup just waits again; wait(0) waits
			// without limit.
			wait(timeout > 0 ? left : 0);
		}
		// A failure wins over a frame that also arrived.
		if (failure != null)
		{
			throw new CqlException("read", StringUtil.getMessage(failure), failure);
		}
		return frame;
	}
}
