package JalneLia;

/**
 * A compression method by its 7z method id: its name and the default decoder and encoder
 * properties a coder loads.
 */
class CoderDescriptor
{
	private static final DecoderProperty[] NONE = new DecoderProperty[0];
	// Dictionary size, 16 MB by default and 4 KB at least.
	private static final DecoderProperty[] DICTIONARY = { new DecoderProperty(1 << 24, 1 << 12) };
	// Delta distance, 1 to 256.
	private static final DecoderProperty[] DISTANCE = { new DecoderProperty(1, 1) };
	// PPMd model order (at least 2) and memory size (at least 2 KB).
	private static final DecoderProperty[] PPMD = { new DecoderProperty(6, 2), new DecoderProperty(1 << 24, 1 << 11) };

	/**
	 * forId searches in order and returns the first match, so each id must appear once.
	 */
	private static final CoderDescriptor[] ALL = {
		new CoderDescriptor(0L, "Copy", NONE),
		new CoderDescriptor(3L, "Delta", DISTANCE),
		new CoderDescriptor(33L, "LZMA2", DICTIONARY),
		new CoderDescriptor(196865L, "LZMA", DICTIONARY),
		new CoderDescriptor(197633L, "PPMD", PPMD),
		new CoderDescriptor(262408L, "Deflate", NONE),
		new CoderDescriptor(262658L, "BZip2", NONE),
		new CoderDescriptor(50528515L, "BCJ", NONE),
		new CoderDescriptor(116459265L, "7zAES", NONE)
	};

	public final long id;
	public final String name;
	public final DecoderProperty[] decoderProperties;
	public final DecoderProperty[] encoderProperties;

	private CoderDescriptor(long id, String name, DecoderProperty[] properties)
	{
		this.id = id;
		this.name = name;
		this.decoderProperties = properties;
		// Both fields refer to the same array.
		this.encoderProperties = properties;
	}

	/**
	 * Returns the descriptor of the method id, or null when the id is unknown.
	 */
	public static CoderDescriptor forId(long id)
	{
		for (CoderDescriptor descriptor : ALL)
		{
			if (descriptor.id == id)
			{
				return descriptor;
			}
		}
		return null;
	}
}
