package JalneLia;

/**
 * What the server answered to PREPARE: the statement's id, the id of its result columns (v5) and
 * the CQL type of each bind marker.
 */
public class PreparedMetadata
{
	private final byte[] id;
	private final byte[] resultMetadataId;
	private final String[] bindTypes;

	/**
	 * The arrays are kept as given; the bind types come from the first metadata of the PREPARE
	 * answer.
	 */
	public PreparedMetadata(byte[] id, byte[] resultMetadataId, String[] bindTypes)
	{
		this.id = id;
		this.resultMetadataId = resultMetadataId;
		this.bindTypes = bindTypes;
	}

	public byte[] getId()
	{
		return id;
	}

	public byte[] getResultMetadataId()
	{
		return resultMetadataId;
	}

	public String[] getBindTypes()
	{
		return bindTypes;
	}
}
