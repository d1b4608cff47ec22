package JalneLia;

/**
 * An error raised while a statement, script or task is processed.
 */
public class ProcessingException extends DriverException
{
    public ProcessingException(String source, String message, Throwable cause)
    {
        // Source, message and cause are passed to DriverException unchanged.
        super(source, message, cause);
    }
}
