package JalneLia;

import java.util.List;

/**
 * Where script tasks run: the items they read, the task and location being run, and the errors
 * and results they leave.
 */
public interface ScriptContext
{
	void setLocation(String location);

	/**
	 * ScriptRunner calls this before its work and calls exitTask in a finally block, so exitTask
	 * runs even when the task fails.
	 */
	void enterTask(Task task);

	void exitTask(Task task);

	void reportError(Task task, ProcessingException ex);

	EventParams getItem(String name);

	EventParams getDefaultItem();

	List getResults();
}
