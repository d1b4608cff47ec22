package JalneLia;

/**
 * This class keeps a reference to the values in a parameter row.
 */
class ParameterTable
{
	/**
	 * The values stored in this parameter node.
	 */
	private ValueEntry[] entries;

	/**
	 * The cursor position.
	 */
	private int cursor = -1;

	/**
	 * Create a new <code>ParameterTable</code> with the given <code>size</code> number of entries.
	 */
	public ParameterTable(final int size)
	{
		entries = new ValueEntry[size];
	}

	/**
	 * Create a value node with the given type and value at <code>index</code> position.
	 */
	public void setSimpleValue(final int index, final int type, final int value)
	{
		entries[index] = new SimpleValue(type, value);
	}
	
	/**
	 * Create a value holder with certain string at the given position with specified type.
	 */
	public void setStringValue(final int offset, final int type, final String value, final int scale)
	{
		entries[offset] = new LiteralValue(type, scale, value);
	}

	/**
	 * Create a value holder with a certain numeric string at the given position with specified type.
	 * 
	 * The value is parsed as an int, so other kinds of strings such as "1.5" fail.
	 */
	public void setNumericString(final int offset, final int type, final String value, final int scale)
	{
		// Integer.parseInt throws for text such as "1.5" or text out of int range.
		entries[offset] = new LiteralValue(type, scale, Integer.parseInt(value));
	}
	
	/**
	 * Create a value holder of zero value with given type.
	 */
	public void setZeroValue(final int offset, final int type, final int scale)
	{
		entries[offset] = new LiteralValue(type, scale, 0);
	}

	/**
	 * Create a default value holder of one value with given type.
	 */
	public void setOneValue(final int offset, final int type, final int scale)
	{
		entries[offset] = new LiteralValue(type, scale, 1);
	}

	/**
	 * Return the data type, or -1 when no entry is set.
	 */
	public int getValueType(final int offset)
	{
		final ValueEntry entry = entries[offset];
		if ( entry != null )
			return entry.getType();
		// -1 marks an unset entry; it is not a real type.
		return -1;
	}

	/**
	 * Return the cursor position.
	 */
	public int getCursor()
	{
		return this.cursor;
	}

	/**
	 * Set the cursor position.
	 */
	public void setCursor(final int cursor)
	{
		this.cursor = cursor;
	}

	/**
	 * Return all the values of an entry.
	 */
	public Object[] getValues(final int offset)
	{
		final ValueEntry entry = entries[offset];
		if ( entry != null )
			return entry.getValues();
		// An unset entry returns a new empty array, never null.
		return new Object[0];
	}
	
	/**
	 * Return the scale of the value, or 13 when no entry is set.
	 */
	public int getValueScale(final int offset)
	{
		final ValueEntry entry = entries[offset];
		if ( entry != null )
			return entry.getScale();
		// 13 is the scale returned for an unset entry.
		return 13;
	}

	/**
	 * Return the number of entries.
	 */
	public int size()
	{
		return entries.length;
	}
}
