package JalneLia;

/**
 * The coder createCoder makes for method 116459265 (7zAES), for encoding and decoding alike; initialize() checks its properties.
 */
class AesCoder extends CoderBase
{
	public AesCoder(boolean encode)
	{
		// The 7zAES method id, the same for encoding and decoding.
		super(116459265L);
	}

	public void initialize() throws CoderException
	{
		validate();
	}
}
