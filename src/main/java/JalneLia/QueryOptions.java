package JalneLia;

import java.util.ArrayList;
import java.util.List;

/**
 * The values bound to a statement's markers, in order, each with its CQL type (null: taken from
 * the Java value).
 */
public class QueryOptions
{
	private final List<String> types = new ArrayList<>();
	private final List<Object> values = new ArrayList<>();

	public void add(String cqlType, Object value)
	{
		// Both lists grow together, so type i always belongs to value i.
		types.add(cqlType);
		values.add(value);
	}

	public int getCount()
	{
		return values.size();
	}

	public String[] getTypes()
	{
		return types.toArray(new String[0]);
	}

	public Object[] getValues()
	{
		// toArray makes a new array, so changes to it do not reach these options.
		return values.toArray();
	}

	// Values are bound by position; none carries a name.
	public String[] getNames()
	{
		return null;
	}
}
