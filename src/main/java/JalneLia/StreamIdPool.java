package JalneLia;

import java.util.BitSet;

/**
 * The 32768 stream ids of a connection; each request holds one until its answer is read.
 */
public class StreamIdPool
{
	private static final int SIZE = 32768;
	private final BitSet used = new BitSet(SIZE);

	public synchronized boolean isExhausted()
	{
		return used.nextClearBit(0) >= SIZE;
	}

	public synchronized short acquire()
	{
		int id = used.nextClearBit(0);
		used.set(id);
		return (short)id;
	}

	public synchronized void release(short id)
	{
		used.clear(id);
	}
}
