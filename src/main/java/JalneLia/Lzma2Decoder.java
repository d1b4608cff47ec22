package JalneLia;

/**
 * The LZMA2 (method 33) decoder; initialize() checks its properties.
 */
class Lzma2Decoder extends CoderBase
{
	public Lzma2Decoder()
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
