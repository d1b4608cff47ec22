package JalneLia;

import java.nio.charset.Charset;

/**
 * The character state of a component: its charset mode and its text encoding.
 */
public class StateHolder
{
    private int charsetMode;
    private String encoding;

    // With platformEncoding the default encoding is the JVM's, else UTF-8.
    public StateHolder(boolean platformEncoding)
    {
        encoding = platformEncoding ? Charset.defaultCharset().name() : "UTF-8";
    }

    public int getCharsetMode()
    {
        return charsetMode;
    }

    public void setCharsetMode(int value)
    {
        charsetMode = value;
    }

    public String getEncoding()
    {
        return encoding;
    }

    // The name must be one the JVM knows.
    public void setEncoding(String value)
    {
        if (!Charset.isSupported(value))
            throw new CoderException(202, "Unsupported encoding \"" + value + "\".");
        encoding = value;
    }
}
