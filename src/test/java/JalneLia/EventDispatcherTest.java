/*
 * Checks the event dispatcher. Events run in order on a daemon worker, parameters merge with pre
 * and post processor values, failures go to a handler or become an error event, a system property
 * drops events, and stop ends the worker. Callbacks push results into a blocking queue that the
 * test polls with a limit.
 */
package JalneLia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class EventDispatcherTest
{
    final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();
    final ScriptRuntime engine = new ScriptRuntime(new ScriptHost(), new Object());
    final EventDispatcher dispatcher = new EventDispatcher(engine);

    static EventParams params(String... kv)
    {
        EventParams p = new EventParams();
        for (int i = 0; i < kv.length; i += 2)
            p.put(kv[i], kv[i + 1]);
        return p;
    }

    Object next() throws InterruptedException
    {
        // Returns null after five seconds, so a missing event fails the next assertion instead of
        // hanging the test.
        return got.poll(5, TimeUnit.SECONDS);
    }

    @Test
    void deliversInOrderWithProcessorValues() throws Exception
    {
        EventCallback cb = (e, name, p) -> got.put(name + p + e.evaluate("1 + 1") + Thread.currentThread().isDaemon());
        // The expected merge is {x=d, z=pre, y=post}: the pre map adds z but does not replace x,
        // and the post map overrides y. The 2 comes from evaluating "1 + 1", and true shows a
        // daemon thread.
        dispatcher.fireEventWithHandlers("a", params("x", "d", "y", "d"), cb, params("x", "pre", "z", "pre"), params("y", "post"));
        // Null parameters arrive as an empty map.
        dispatcher.fireEvent("b", null, cb);
        assertEquals("a{x=d, z=pre, y=post}2true", next());
        assertEquals("b{}2true", next());
    }

    @Test
    void failuresGoToHandlerOrErrorEvent() throws Exception
    {
        EventCallback cb = (e, name, p) ->
        {
            got.put(name.equals("error") ? p.getValue("script") + "|" + p.getValue("type") + "|" + p.getValue("message").contains("boom") : name);
            throw new IllegalStateException("boom");
        };
        // With a handler given, a's failure goes to the handler instead of raising an error event.
        dispatcher.fireEventFull("a", null, cb, null, null, (name, ex) -> got.add("handled " + name + " " + ex.getMessage()));
        dispatcher.fireEvent("b", null, cb);
        dispatcher.fireEvent("c", null, cb);
        assertEquals("a", next());
        assertEquals("handled a boom", next());
        // Without a handler, b's failure raises an error event whose parameters hold b as script,
        // error as type, and the exception message.
        assertEquals("b", next());
        // The failing error event fires no further error event.
        assertEquals("b|error|true", next());
        assertEquals("c", next());
    }

    @Test
    void stopEndsWorkerAndDisabledEventsAreDropped() throws Exception
    {
        EventCallback cb = (e, name, p) -> got.put(Thread.currentThread());
        // The property is set only around the first fire, so the event "dropped" never runs, while
        // "kept" fires after it is cleared.
        System.setProperty("JalneLia.EventsDisabled", "true");
        try
        {
            dispatcher.fireEvent("dropped", null, (e, name, p) -> got.put(name));
        }
        finally
        {
            System.clearProperty("JalneLia.EventsDisabled");
        }
        dispatcher.fireEvent("kept", null, cb);
        // The callback reports its own thread, which is the worker joined after stop.
        Thread worker = (Thread) next();
        dispatcher.stop();
        worker.join(5000);
        assertFalse(worker.isAlive());
        // Nothing else arrived, so the dropped event's callback never ran.
        assertTrue(got.isEmpty());
    }
}
