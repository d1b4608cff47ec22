package JalneLia;

/**
 * The Copy (method 0) coder; initialize() checks its properties.
 */
class CopyCoder extends CoderBase
{
	public CopyCoder()
	{
		// 0 is the Copy method number passed to CoderBase.
		super(0L);
	}

	public void initialize() throws CoderException
	{
		// Initializing this coder only validates its properties.
		validate();
	}
}
