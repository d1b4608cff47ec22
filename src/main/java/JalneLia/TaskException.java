package JalneLia;

/**
 * The error of a script task: its code as the source, its message, and the tag it was written as.
 */
public class TaskException extends ProcessingException
{
	/**
	 * The tag carries its location, so the error can point to where it was written.
	 */
	public final TagElement tag;

	public TaskException(String code, String message, TagElement tag)
	{
		super(code, message, null);
		this.tag = tag;
	}
}
