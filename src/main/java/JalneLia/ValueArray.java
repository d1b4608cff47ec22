package JalneLia;

/**
 * Simple data structure to hold a fixed number of values.
 */
class ValueArray extends DataRow
{
	/**
	 * Simply hold the values for this instance.
	 */
	public Object[] values;

	/**
	 * Constructor for the ValueArray instance.
	 *
	 * @param size The number of values.
	 */
	public ValueArray(final int size)
	{
		// Every slot starts null; the size is fixed once created.
		values = new Object[size];
	}
}
