package JalneLia;

/**
 * The settings behind a ListenerDelegate: its mode is the connection flags, its text the status
 * message, and status reports from the level up go to the handler as messages.
 */
public class DelegateSettings extends ComponentSettings
{
    private final MessageHandler handler;

    private int level = 0;

    public DelegateSettings(MessageHandler handler, Object lock)
    {
        super(lock);
        this.handler = handler;
    }

    public void setMode(int value)
    {
        setFlags(value);
    }

    public void setText(String value)
    {
        statusMessage = value;
    }

    public void setLevel(int value)
    {
        level = value;
    }

    @Override
    public void onStatus(final int code, final String msg)
    {
        // Codes below the level are dropped. With the default level 0, every non-negative code
        // reaches the handler.
        if ( code >= level )
            handler.onMessage(code, msg);
    }
}
