package JalneLia;

/**
 * One step of a script, run in a script context.
 */
public interface Task
{
	/**
	 * Failures reach the caller as ProcessingException, of which TaskException is one.
	 */
	void execute(ScriptContext c) throws ProcessingException;
}
