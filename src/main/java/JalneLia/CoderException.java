package JalneLia;

/**
 * The error of a component, with its numeric code; unchecked, as it is thrown where no throws
 * clause is declared.
 */
public class CoderException extends RuntimeException
{
    private int code;

    public CoderException(String message)
    {
        this(0, message);
    }

    public CoderException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public CoderException(Exception cause)
    {
        // The message is the cause's own and may be null.
        super(cause.getMessage(), cause);
        // Wrapping a CoderException keeps its code; any other cause gets code 0.
        this.code = (cause instanceof CoderException) ? ((CoderException) cause).getCode() : 0;
    }

    public int getCode()
    {
        return code;
    }
}
