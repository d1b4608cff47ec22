package JalneLia;

/**
 * An error of the CQL session, carrying the server's message when the server raised it.
 */
public class CqlException extends ProcessingException
{
	public CqlException(String source, String message, Throwable cause)
	{
		super(source, message, cause);
	}

	public static CqlException create(String source, String pattern, Object[] args)
	{
		// No cause: the message is the formatted pattern alone.
		return new CqlException(source, formatMessage(pattern, args), null);
	}

	/**
	 * Formatting is delegated to StringUtil.format.
	 */
	public static String formatMessage(String pattern, Object[] args)
	{
		return StringUtil.format(pattern, args);
	}
}
