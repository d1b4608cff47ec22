package JalneLia;

/**
 * A configuration exception carrying a message.
 */
public class ConfigurationException extends Exception
{
	/**
	 * Only a message is carried; there is no cause.
	 */
	public ConfigurationException(String msg)
	{
		super(msg);
	}
}
