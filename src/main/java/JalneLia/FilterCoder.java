package JalneLia;

/**
 * A filter coder (BCJ, Delta) over the descriptor it is given, for encoding and decoding alike; initialize() checks its properties.
 */
class FilterCoder extends CoderBase
{
	public FilterCoder(boolean encode, CoderDescriptor props)
	{
		// The descriptor is handed to CoderBase as it is.
		super(props);
	}

	public void initialize() throws CoderException
	{
		validate();
	}
}
