package JalneLia;

/**
 * Receives the status messages, data and errors of a component.
 */
public interface MessageHandler
{
    void onMessage(int code, String message);

    void onData(byte[] data);

    /**
     * All the values of one error arrive together in this single call.
     */
    void onError(int code, String sql, int index, String raw, String source, String sqlState, int peSource);
}
