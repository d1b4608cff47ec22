package JalneLia;

/**
 * The coder createCoder makes for method 262408 (Deflate), for encoding and decoding alike; initialize() checks its properties.
 */
class DeflateCoder extends CoderBase
{
	public DeflateCoder(boolean encode)
	{
		super(262408L);
	}

	public void initialize() throws CoderException
	{
		// Setup is only the property check; a CoderException from it reaches the caller.
		validate();
	}
}
