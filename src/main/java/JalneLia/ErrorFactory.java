package JalneLia;

/**
 * Builds the driver's errors from a source name and a message pattern with {0}, {1}... markers.
 */
public final class ErrorFactory
{
    private ErrorFactory()
    {
    }

    public static ProcessingException create(String source, String pattern, Object... args)
    {
        return createWithCause(source, pattern, null, args);
    }

    public static ProcessingException createWithCause(String source, String pattern, Throwable cause, Object[] args)
    {
        // The exception keeps only the filled-in message, the source and the cause, which may be
        // null.
        return new ProcessingException(source, StringUtil.format(pattern, args), cause);
    }
}
