package JalneLia;

/**
 * The LZMA (method 196865) decoder; initialize() checks its properties.
 */
class LzmaDecoder extends CoderBase
{
	public LzmaDecoder()
	{
		super(196865L);
	}

	/**
	 * Only validate() runs here, and its CoderException passes to the caller.
	 */
	public void initialize() throws CoderException
	{
		validate();
	}
}
