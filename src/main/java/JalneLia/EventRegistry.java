package JalneLia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The response handlers waiting on a transport, by stream id.
 */
public class EventRegistry
{
	private final Map<String, ResponseHandler> handlers = new ConcurrentHashMap<>();

	public void register(String streamId, ResponseHandler handler)
	{
		// A second handler under the same id replaces the first. A null id or handler throws,
		// because ConcurrentHashMap rejects nulls.
		handlers.put(streamId, handler);
	}

	public void unregister(String streamId)
	{
		handlers.remove(streamId);
	}

	public ResponseHandler get(String streamId)
	{
		return handlers.get(streamId);
	}

	// The connection is lost: every waiting handler gets the cause.
	public void failAll(Exception cause)
	{
		// The values view is weakly consistent: handlers added or removed meanwhile may or may not
		// be reached, and nothing throws ConcurrentModificationException.
		for (ResponseHandler h: handlers.values())
		{
			h.fail(cause);
		}
	}
}
