package JalneLia;

/**
 * The LZMA2 (method 33) encoder; initialize() checks its properties.
 */
class Lzma2Encoder extends CoderBase
{
	public Lzma2Encoder()
	{
		super(33L);
	}

	/**
	 * Only validate() runs here, and its CoderException passes to the caller.
	 */
	public void initialize() throws CoderException
	{
		validate();
	}
}
