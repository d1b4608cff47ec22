package JalneLia;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * Reads a gzip stream (RFC 1952) member by member: readHeader, the member's data through read,
 * then readTrailer, which checks the CRC-32 and the size, and nextMember.
 */
public class CompressedInputStream extends InputStream
{
    private final InputStream source;
    /**
     * Raw deflate (nowrap): the inflater sees only the compressed data, and this class parses the
     * gzip header and trailer itself.
     */
    private final Inflater inflater = new Inflater(true);
    private final CRC32 crc = new CRC32();
    private final byte[] buf = new byte[8192];
    private int pos = 0;
    private int len = 0;
    private long position = 0;
    private long dataLength = 0;
    private boolean closeSource = true;
    private boolean headerRead = false;
    private boolean finished = false;
    private byte[] fileName = null;
    private byte[] comment = null;
    private String charset = "ISO-8859-1";

    public CompressedInputStream(InputStream source)
    {
        this.source = source;
    }

    public void setCloseSource(boolean value)
    {
        closeSource = value;
    }

    // The header's name and comment are read in the component's encoding...
    public void applySettings(StateHolder settings)
    {
        charset = settings.getEncoding();
    }

    // ...or in ISO 8859-1, as RFC 1952 defines them.
    public void applyDefaultSettings()
    {
        charset = "ISO-8859-1";
    }

    // True once the source has ended after the last member.
    public boolean isFinished()
    {
        return finished;
    }

    // The compressed bytes consumed so far.
    public long getPosition()
    {
        return position;
    }

    // The bytes decoded so far from the current member.
    public long getDataLength()
    {
        return dataLength;
    }

    public String getFileName() throws UnsupportedEncodingException
    {
        return (fileName == null) ? "" : new String(fileName, charset);
    }

    public String getComment() throws UnsupportedEncodingException
    {
        return (comment == null) ? "" : new String(comment, charset);
    }

    // Refills the buffer once it is used up; false at the end of the source.
    private boolean fill() throws IOException
    {
        // The source is read only once the buffer is used up. A read of -1 at the end of the
        // source becomes length 0, so fill returns false.
        if (pos == len)
        {
            pos = 0;
            len = Math.max(source.read(buf, 0, buf.length), 0);
        }
        return len > 0;
    }

    private int required() throws IOException
    {
        if (!fill())
            throw new EOFException("Unexpected end of gzip data.");
        // Counts every header and trailer byte. Data bytes are counted in bulk in read.
        position++;
        return buf[pos++] & 0xff;
    }

    private int headerByte() throws IOException
    {
        int b = required();
        // Header bytes go into the CRC so that flag 2 (FHCRC) can check its low 16 bits.
        crc.update(b);
        return b;
    }

    private byte[] headerText() throws IOException
    {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int b; (b = headerByte()) != 0; )
            text.write(b);
        return text.toByteArray();
    }

    // An unsigned little-endian number of the given size.
    private long readNumber(int bytes) throws IOException
    {
        long value = 0;
        for (int i = 0; i < bytes; i++)
            value |= (long) required() << (8 * i);
        return value;
    }

    /**
     * Reads the current member's header once. Returns false when the source has no more members.
     */
    public boolean readHeader()
    {
        if (headerRead)
            return true;
        try
        {
            // An empty source at a member boundary is a clean end, not an error.
            if (!fill())
            {
                finished = true;
                return false;
            }
            crc.reset();
            // The || chain stops at the first wrong byte, so the remaining magic bytes are not
            // consumed.
            if (headerByte() != 0x1f || headerByte() != 0x8b || headerByte() != 8)
                throw new ZipException("Not in gzip format.");
            int flags = headerByte();
            // MTIME, XFL and OS
            for (int i = 0; i < 6; i++)
                headerByte();
            // FEXTRA: a two-byte little-endian length, then that many bytes, all skipped.
            if ((flags & 4) != 0)
                for (int n = headerByte() | (headerByte() << 8); n > 0; n--)
                    headerByte();
            fileName = ((flags & 8) != 0) ? headerText() : null;
            comment = ((flags & 16) != 0) ? headerText() : null;
            if ((flags & 2) != 0 && (crc.getValue() & 0xffff) != readNumber(2))
                throw new ZipException("Corrupt gzip header.");
            // From here the CRC covers only the decoded data, which readTrailer checks.
            crc.reset();
            dataLength = 0;
            headerRead = true;
            return true;
        }
        catch (IOException e)
        {
            // readHeader declares no IOException, so read errors come out as CoderException.
            throw new CoderException(e);
        }
    }

    @Override
    public int read() throws IOException
    {
        byte[] one = new byte[1];
        return (read(one, 0, 1) > 0) ? (one[0] & 0xff) : -1;
    }

    @Override
    public int read(byte[] b, int off, int n) throws IOException
    {
        // Before readHeader, or after nextMember, read reports the end of data.
        if (!headerRead)
            return -1;
        if (n == 0)
            return 0;
        try
        {
            int count;
            // inflate returns 0 when it needs more input or the member has ended. The whole
            // buffered rest is handed over at once.
            while ((count = inflater.inflate(b, off, n)) == 0)
            {
                // The member's deflate data is complete. The bytes after it belong to the trailer.
                if (inflater.finished())
                    return -1;
                if (!fill())
                    throw new EOFException("Unexpected end of gzip data.");
                inflater.setInput(buf, pos, len - pos);
                // The whole handed-over input is counted as consumed. readTrailer takes back what
                // the inflater left.
                position += len - pos;
                pos = len;
            }
            crc.update(b, off, count);
            dataLength += count;
            return count;
        }
        catch (DataFormatException e)
        {
            // Rethrown as ZipException, so callers see an IOException.
            throw new ZipException(e.getMessage());
        }
    }

    // Reads the member's trailer; the input the inflater did not use is given back first.
    public void readTrailer() throws IOException
    {
        int rest = inflater.getRemaining();
        // The unused input still sits at the end of buf. Moving pos back lets readNumber read the
        // trailer from there.
        pos = len - rest;
        position -= rest;
        inflater.reset();
        // ISIZE is the size modulo 2^32: 4 GiB plus 5 bytes of data must match 5.
        if (readNumber(4) != crc.getValue() || readNumber(4) != (dataLength & 0xffffffffL))
            throw new ZipException("Corrupt gzip trailer: CRC-32 or size mismatch.");
    }

    /**
     * Call after readTrailer. The next readHeader then parses a new member, because headerRead is
     * false.
     */
    public void nextMember()
    {
        headerRead = false;
        fileName = null;
        comment = null;
    }

    @Override
    public void close() throws IOException
    {
        inflater.end();
        if (closeSource)
            source.close();
    }
}
