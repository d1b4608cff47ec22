package JalneLia;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an exception as text: its class and message, then its stack trace.
 */
public final class ExceptionFormatter
{
    public static String format(Throwable t)
    {
        StringWriter text = new StringWriter();
        // printStackTrace also writes the causes and suppressed exceptions.
        t.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
