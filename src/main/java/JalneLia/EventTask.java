package JalneLia;

/**
 * A queued event. Its callback gets the pre-processor values, overlaid by the event data and
 * then by the post-processor values, so the data can override the first and the second can
 * override both.
 */
public class EventTask
{
    final String eventName;
    /**
     * The task's own map: the given maps are not changed, and later changes to them are not seen.
     */
    final EventParams params = new EventParams();
    final EventCallback handler;
    final EventErrorHandler errorCallback;

    public EventTask(String eventName, EventParams data, EventCallback handler, EventParams preProcessor, EventParams postProcessor, EventErrorHandler errorCallback)
    {
        this.eventName = eventName;
        this.handler = handler;
        this.errorCallback = errorCallback;
        // Any of the three maps may be null. Pre {a=1, b=1}, data {a=2} and post {b=3} give a=2,
        // b=3.
        for (EventParams p : new EventParams[] { preProcessor, data, postProcessor })
        {
            if (p != null)
                params.putAll(p);
        }
    }
}
