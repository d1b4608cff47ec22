package JalneLia;

/**
 * Forwards all events to the listener.
 */
public class ListenerDelegate implements MessageHandler
{
    private DelegateSettings configuration = null;

    /**
     * The listener receiving the forwarded events.
     */
    private MessageHandler listener = null;

    /**
     * The constructor without a listener.
     */
    public ListenerDelegate()
    {
        this(null);
    }

    /**
     * The constructor. Takes a listener to add.
     */
    public ListenerDelegate(MessageHandler listener)
    {
        this(listener, null);
    }

    /**
     * The constructor. Takes a listener to add and the object used for synchronization.
     */
    public ListenerDelegate(MessageHandler listener, Object state)
    {
        this.listener = listener;

        try
        {
            // Without a state object the delegate itself is used as the sync lock, because the
            // settings reject a null lock.
            configuration = new DelegateSettings(this, (state == null) ? this : state);
            configuration.initializing = true;
            configuration.applyOption(false);
            configuration.setMode(0);
            configuration.setText("");
            configuration.setLevel(0);
        }
        catch (CoderException ex)
        {
            // Ignore.
        }

        // Runs even when setup threw, so initializing never stays true.
        configuration.initializing = false;
    }
    
    /**
     * Apply certain property, and return the result.
     */
    public String getConfigProperty(String config)
    {
        try
        {
            return configuration.processProperty(config);
        }
        catch (CoderException exc)
        {
            // Rethrows as ScriptException, so callers see a different exception type than
            // CoderException.
            throw new ScriptException(exc);
        }
    }

    /**
     * Handle status messages.
     */
    @Override
    public void onMessage(int code, String message)
    {
        // With no listener, every event is silently dropped.
        if ( listener != null )
            listener.onMessage(code, message);
    }

    /**
     * Handle data message.
     */
    @Override
    public void onData(byte[] data)
    {
        if ( listener != null )
            listener.onData(data);
    }

    /**
     * Handle error messages.
     */
    @Override
    public void onError(int code, String sql, int index, String raw, String source, String sqlState, int peSource)
    {
        if ( listener != null )
            listener.onError(code, sql, index, raw, source, sqlState, peSource);
    }

}
