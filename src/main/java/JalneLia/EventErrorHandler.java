package JalneLia;

/**
 * Receives the failure of an event's callback in place of the engine's error event.
 */
public interface EventErrorHandler
{
    /**
     * Runs on the worker thread; the loop does nothing more with the error.
     */
    void onError(String eventName, Exception error);
}
