package JalneLia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of records that is loaded from an array and whose records are replaced by position.
 */
class BaseList
{
	protected List<Object> items = new ArrayList<Object>();

	public int size()
	{
		return items.size();
	}

	public void load(Object[] records)
	{
		// load replaces every record, and a null records array throws.
		items.clear();
		items.addAll(Arrays.asList(records));
	}

	public void setRecord(int offset, Object record)
	{
		// An offset outside 0 to size()-1 throws IndexOutOfBoundsException.
		items.set(offset, record);
	}
}
