package JalneLia;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The context of one script call: the call's parameters are its default item, beside the items
 * the script sets; it keeps the tasks being run, the errors reported and the results given.
 */
public class ScriptCallContext implements ScriptContext
{
	// The binding of the call, which names the script the runner runs.
	public final BindInfo bindInfo;

	String location = null;
	/**
	 * The innermost running task is at the head, and exitTask removes the given task wherever it
	 * sits, so tasks need not exit in the order they entered.
	 */
	final ArrayDeque<Task> tasks = new ArrayDeque<Task>();
	private final EventParams defaultItem = new EventParams();
	/**
	 * Hashtable rejects null, so setItem with a null name or item, or getItem with a null name,
	 * throws NullPointerException.
	 */
	private final Hashtable<String, EventParams> items = new Hashtable<String, EventParams>();
	private final List errors = new ArrayList();
	private final List results = new ArrayList();

	public ScriptCallContext(RequestExecutor executor, BindInfo bindInfo, Object script, Hashtable params)
	{
		this.bindInfo = bindInfo;
		if (params != null)
		{
			for (Object o : params.entrySet())
			{
				Map.Entry e = (Map.Entry) o;
				// Keys and values are stored as their String.valueOf text, so a number parameter 5
				// becomes "5".
				defaultItem.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
		}
	}

	@Override
	public void setLocation(String location)
	{
		this.location = location;
	}

	@Override
	public void enterTask(Task task)
	{
		tasks.push(task);
	}

	@Override
	public void exitTask(Task task)
	{
		tasks.remove(task);
	}

	@Override
	public void reportError(Task task, ProcessingException ex)
	{
		errors.add(ex);
	}

	@Override
	public EventParams getItem(String name)
	{
		return items.get(name);
	}

	@Override
	public EventParams getDefaultItem()
	{
		return defaultItem;
	}

	public void setItem(String name, EventParams item)
	{
		items.put(name, item);
	}

	public List getErrors()
	{
		return errors;
	}

	@Override
	public List getResults()
	{
		return results;
	}
}
