package JalneLia;

/**
 * Takes the decoded data of a coder as it is produced.
 */
public interface DataSink
{
    /**
     * The new bytes are data[offset] through data[offset + length - 1].
     */
    void write(byte[] data, int offset, int length);
}
