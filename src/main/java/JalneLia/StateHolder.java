package JalneLia;

import java.nio.charset.Charset;

/**
 * The character state of a component: its charset mode and its text encoding.
 */
public class StateHolder
{
    /**
     * charsetMode stays 0 until it is set.
     */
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

    // The name must be one the JVM knows; a malformed name such as "" is unknown too.
    public void setEncoding(String value)
    {
        // A null name throws IllegalArgumentException too. Every failure leaves encoding unchanged
        // and throws code 202.
        try
        {
            if (Charset.isSupported(value))
            {
                encoding = value;
                return;
            }
        }
        catch (IllegalArgumentException e)
        {
        }
        throw new CoderException(202, "Unsupported encoding \"" + value + "\".");
    }
}
