package JalneLia;

/**
 * An error raised while SQL is parsed or formatted for a dialect.
 */
public class DialectException extends ProcessingException
{
    public DialectException(String source, String message)
    {
        // Always built without a cause.
        super(source, message, null);
    }
}
