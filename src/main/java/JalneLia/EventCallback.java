package JalneLia;

/**
 * The receiver of a dispatched event, called on the dispatcher's worker with the engine it serves.
 */
public interface EventCallback
{
    /**
     * Any exception thrown here goes to the loop's error handling.
     */
    void onEvent(ScriptRuntime engine, String eventName, EventParams params) throws Exception;
}
