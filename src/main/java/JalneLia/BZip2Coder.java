package JalneLia;

/**
 * The coder createCoder makes for method 262658 (BZip2), for encoding and decoding alike; initialize() checks its properties.
 */
class BZip2Coder extends CoderBase
{
	public BZip2Coder(boolean encode)
	{
		// The BZip2 method id, the same for encoding and decoding.
		super(262658L);
	}

	public void initialize() throws CoderException
	{
		validate();
	}
}
