package JalneLia;

import java.util.BitSet;

/**
 * The 32768 stream ids of a connection; each request holds one until its answer is read. Ids are
 * handed out in turn, not lowest first, so a late or stray answer on a just-released id never
 * reaches the next request (Cassandra 5 at times sends a second, error answer to a v5 STARTUP).
 */
public class StreamIdPool
{
	private static final int SIZE = 32768;
	private final BitSet used = new BitSet(SIZE);
	private int next;

	public synchronized boolean isExhausted()
	{
		return used.nextClearBit(0) >= SIZE;
	}

	public synchronized short acquire()
	{
		// The search starts just past the last id handed out and wraps to 0. After 5 is acquired
		// and released, the next id is 6.
		int id = used.nextClearBit(next);
		if (id >= SIZE)
		{
			id = used.nextClearBit(0);
		}
		used.set(id);
		next = (id + 1) % SIZE;
		// Ids are at most 32767, so they fit a short without turning negative.
		return (short)id;
	}

	public synchronized void release(short id)
	{
		used.clear(id);
	}
}
