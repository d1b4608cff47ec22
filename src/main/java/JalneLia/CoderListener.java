package JalneLia;

/**
 * The events of a coder component. Setting cancel[0] in onBeginFile skips writing that file;
 * mode is 0 while decoding and 1 while copying the input unchanged.
 */
public interface CoderListener
{
    void onBeginFile(int index, boolean[] cancel);

    void onEndFile(int index);

    void onProgress(int mode, long bytesProcessed, long bytesTotal, int percent);

    /**
     * Coder passes a new array sized to exactly this block.
     */
    void onData(byte[] data, String name, long position);
}
