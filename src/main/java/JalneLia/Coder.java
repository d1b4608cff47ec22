package JalneLia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Base of the file coder components: the archive source, the busy state, the listener events and
 * the writing of one decoded entry to its file and to the data sink.
 */
public abstract class Coder extends ComponentSettings implements DataSink
{
    protected String archiveFile = "";
    protected InputStream archiveStream = null;

    // A stream given by the caller is left open.
    protected boolean closeArchiveStream = false;

    // 0 when idle, another value while an operation runs.
    protected int state = 0;
    protected boolean aborted = false;
    protected long bytesProcessed = 0;
    protected long bytesTotal = 0;
    protected int bufferSize = 16384;

    // The encoding set for entry names and comments; empty for the format's own.
    protected String configValue = "";

    protected CoderListener listener = null;

    protected final StreamCopier streamCopier = new StreamCopier();

    private boolean writeToProgressEvent = false;

    protected Coder(Object owner)
    {
        super(owner);
    }

    public void setArchiveFile(String value) throws CoderException
    {
        // A file set after a stream replaces it, so the file is used.
        archiveStream = null;
        archiveFile = normalizePath(value);
    }

    public void setArchiveStream(InputStream value)
    {
        // Lets a subclass close the previous source before it is replaced.
        closeStream();
        archiveStream = value;
    }

    @Override
    public void setEncoding(String value)
    {
        super.setEncoding(value);
        configValue = value;
    }

    public boolean isWriteToProgressEvent()
    {
        return writeToProgressEvent;
    }

    // When set, the decoded data also goes to the data sink.
    public void setWriteToProgressEvent(boolean value)
    {
        writeToProgressEvent = value;
    }

    public boolean isBusy()
    {
        return state != 0;
    }

    protected void raiseError(int code, String message) throws CoderException
    {
        throw new CoderException(code, message);
    }

    // Records the error, closes the source and throws the first error recorded.
    protected void handleError(Exception e) throws CoderException
    {
        recordException(e);
        closeStream();
        throwPendingErrors();
    }

    // Closes the decoder's open source; nothing to close here.
    protected void closeStream()
    {
    }

    protected String normalizeName(String name)
    {
        // Null becomes empty, so callers can test length() without a null check.
        return (name == null) ? "" : name.trim();
    }

    // Either separator becomes the platform's.
    protected String normalizePath(String path)
    {
        // On a '/' platform backslashes become '/', elsewhere '/' becomes the platform separator;
        // "a\b/c" gives "a/b/c" on Unix.
        return normalizeName(path).replace(File.separatorChar == '/' ? '\\' : '/', File.separatorChar);
    }

    protected String baseName(String path)
    {
        // Cuts after the last separator of either kind; with none, lastIndexOf gives -1 and the
        // whole path is returned. "dir\sub/f.txt" gives "f.txt".
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    protected void fireBeginFile(int index, boolean[] cancel)
    {
        if (listener != null)
            listener.onBeginFile(index, cancel);
    }

    protected void fireEndFile(int index)
    {
        if (listener != null)
            listener.onEndFile(index);
    }

    protected void fireProgress(int mode)
    {
        if (listener != null)
            listener.onProgress(mode, bytesProcessed, bytesTotal, percent(bytesProcessed, bytesTotal));
    }

    protected void fireData(byte[] data, int offset, int length, String name, long position)
    {
        // The listener gets a copy of just the valid range, so it can keep the array after buf is
        // reused.
        if (listener != null)
            listener.onData(Arrays.copyOfRange(data, offset, offset + length), name, position);
    }

    private static int percent(long done, long total)
    {
        // Capped at 100, and 0 when the total is unknown; 3 of 8 bytes gives 37.
        return (total > 0) ? (int) Math.min(100, done * 100 / total) : 0;
    }

    /**
     * Writes the entry's data to target, or when it is null to the file at path (appended to when
     * append is set, then dated modified when that is above 0), and to the data sink when
     * WriteToProgressEvent is set. name and size are the entry's as the archive tells them. Returns
     * false, writing nothing, when there is neither a path nor a target.
     */
    protected boolean extractEntry(String path, String name, CompressedInputStream in, long size, long modified,
        boolean append, OutputStream target) throws IOException
    {
        if (path.length() == 0 && target == null)
            return false;
        // A given target is written to but not closed; a file opened here is always closed below.
        OutputStream out = (target != null) ? target : new FileOutputStream(path, append);
        try
        {
            byte[] buf = new byte[bufferSize];
            // Stops at end of input, at a read of 0 bytes, or once aborted is set between blocks.
            for (int n; !aborted && (n = in.read(buf, 0, buf.length)) > 0; )
            {
                out.write(buf, 0, n);
                // The sink receives the same n bytes as the output, in the same order.
                if (writeToProgressEvent)
                    write(buf, 0, n);
                // Progress comes from the input's position rather than from a count of bytes
                // written.
                bytesProcessed = in.getPosition();
                fireProgress(0);
            }
        }
        finally
        {
            if (target == null)
                out.close();
        }
        // The date is set after the file is closed, since writing afterwards would change the
        // modified time again.
        if (target == null && modified > 0)
            new File(path).setLastModified(modified);
        return true;
    }

    /**
     * Copies a stream unchanged, reporting progress in mode 1.
     */
    protected class StreamCopier
    {
        public void copy(InputStream in, OutputStream out, CoderListener listener, long total) throws IOException
        {
            // Uses the coder's bufferSize at the time of the call.
            byte[] buf = new byte[bufferSize];
            long done = 0;
            // A read of 0 bytes ends the copy just as end of stream does.
            for (int n; (n = in.read(buf)) > 0; )
            {
                out.write(buf, 0, n);
                done += n;
                if (listener != null)
                    listener.onProgress(1, done, total, percent(done, total));
            }
        }
    }
}
