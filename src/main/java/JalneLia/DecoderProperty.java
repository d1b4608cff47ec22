package JalneLia;

/**
 * One coder property: its value and the lower bound the value may not go below (0 for none).
 */
class DecoderProperty
{
	private final long value;
	private final long bound;

	/**
	 * The bound is stored as given; nothing here checks the value against it.
	 */
	public DecoderProperty(long value, long bound)
	{
		this.value = value;
		this.bound = bound;
	}

	public long getValue()
	{
		return value;
	}

	public long getBound()
	{
		return bound;
	}
}
