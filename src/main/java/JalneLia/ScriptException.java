package JalneLia;

/**
 * A component error as a script host reports it: wraps the CoderException and keeps its code.
 */
public class ScriptException extends RuntimeException
{
    private final int code;

    public ScriptException(CoderException cause)
    {
        // The message is the cause's own, and the cause stays reachable through getCause.
        super(cause.getMessage(), cause);
        this.code = cause.getCode();
    }

    public int getCode()
    {
        return code;
    }
}
