package JalneLia;

import java.util.LinkedHashMap;

/**
 * The named values of an event or of a script item, in the order they were put.
 */
public class EventParams extends LinkedHashMap<String, String>
{
	public String getValue(String name)
	{
		// Null both when the name is absent and when it maps to null.
		return get(name);
	}

	// An attribute holds one value, so the count tells whether it is there.
	public int getValueCount(String name)
	{
		return containsKey(name) ? 1 : 0;
	}
}
