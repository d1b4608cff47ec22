package JalneLia;

/**
 * Wakes the worker waiting on an event queue.
 */
public final class EventQueueUtil
{
    public static void signal(Object queue)
    {
        synchronized (queue)
        {
            // Wakes every waiter, and each one rechecks its own condition.
            queue.notifyAll();
        }
    }
}
