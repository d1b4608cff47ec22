package JalneLia;

/**
 * The LZMA (method 196865) encoder; initialize() checks its properties.
 */
class LzmaEncoder extends CoderBase
{
	public LzmaEncoder()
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
