/*
 * Base for the coders that createCoder builds. Each coder keeps a CoderDescriptor plus two
 * RecordLists of encoder and decoder properties, and setProps loads both lists from the
 * descriptor. The id constructor looks the descriptor up first, and subclasses supply initialize.
 */
package JalneLia;

abstract class CoderBase 
{
	private CoderDescriptor props;
	protected RecordList encoderProps = new RecordList();
	protected RecordList decoderProps = new RecordList();
	protected String name;

	protected CoderBase(CoderDescriptor props)
	{
		setProps(props);
	}

	protected CoderBase(long coderId)
	{
		// forId returns null for an unknown id; that is turned into a CoderException here, so
		// setProps never receives a null descriptor from this path.
		CoderDescriptor props = CoderDescriptor.forId(coderId);
		if (props == null)
		{
			throw new CoderException("Not supported coder id:" + coderId);
		}
		setProps(props);
	}

	public void setProps(CoderDescriptor props)
	{
		this.props = props;
		decoderProps.load(props.decoderProperties);
		encoderProps.load(props.encoderProperties);
	}

	public CoderDescriptor getProps()
	{
		return props;
	}

	public void setEncoderProperty(int id, DecoderProperty value)
	{
		encoderProps.setRecord(id, value);
	}

	
	public void setDecoderProperty(int id, DecoderProperty value)
	{
		decoderProps.setRecord(id, value);
	}
	
	public DecoderProperty getDecoderProperty(int id)
	{
		return decoderProps.getRecord(id);
	}

	public DecoderProperty getEncoderProperty(int id)
	{
		return encoderProps.getRecord(id);
	}
	
	public abstract void initialize() throws CoderException;

	/**
	 * Walks the decoder properties by index and throws CoderException at the first one whose bound
	 * is positive and whose value is below that bound. A bound of zero or less skips the check for
	 * that property.
	 */
	public void validate()
	{
		for (int i = 0; i < decoderProps.size(); i++)
		{
			DecoderProperty property = decoderProps.getRecord(i);
			long max = property.getBound();
			if (max > 0 && property.getValue() < max)
			{
				throw new CoderException("Code error");//$NON-NLS-1$
			}
		}
	}

	
	public void setCoderProperties(byte[] properties)
	{
		// Default implementation does nothing
	}

	
	public boolean supportsStreaming()
	{
		return false;
	}

	
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the number of decoder properties, or 1 if there are none.
	 */
	
	public int getNumProperties()
	{
		return null != decoderProps ? decoderProps.size() : 1;
	}

	/**
	 * The coder class is chosen from the descriptor id alone, and encode only selects the variant
	 * within a class. An unlisted id returns null at once, and one listed id also leaves coder
	 * null, so callers must check the result.
	 */
	public static CoderBase createCoder(CoderDescriptor props, boolean encode)
	{
		CoderBase coder = null;
		if (196865L == props.id)
		{
			if (encode)
			{
				coder = new LzmaEncoder();
			}
			else
			{
				coder = new LzmaDecoder();
			}
		}
		else if (33L == props.id)
		{
			if (encode)
			{
				coder = new Lzma2Encoder();
			}
			else
			{
				coder = new Lzma2Decoder();
			}
		}
		else if (197633L == props.id)
		{
			// no coder for this id, null is returned
		}
		else if (50528515L == props.id)
		{
			coder = new FilterCoder(encode, props);
		}
		else if (3L == props.id)
		{
			coder = new FilterCoder(encode, props);
		}
		else if (262658L == props.id)
		{
			coder = new BZip2Coder(encode);
		}
		else if (0L == props.id)
		{
			coder = new CopyCoder();
		}
		else if (262408L == props.id)
		{
			coder = new DeflateCoder(encode);
		}
		else if (116459265L == props.id)
		{
			coder = new AesCoder(encode);
		}
		else
		{
			return null;
		}
		// Needed because the listed id without a coder reaches this point with coder still null;
		// only a created coder gets the descriptor's name.
		if (null != coder)
		{
			coder.setName(props.name);
		}
		return coder;
	}
	
}
