/*
 * Drives the decompressor over gzip data built in memory. It covers multi-member files written to
 * a temporary directory, a cancelled member, stream and byte-array sources, the charset for header
 * text, error codes and copy mode. One shared listener records begin, end, progress and data
 * events into a single list, so each test compares the exact sequence. Fields on the test instance
 * let the listener cancel the first member or call extract again from inside a callback.
 */
package JalneLia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DecompressorTest
{
    @TempDir
    Path dir;
    /**
     * Events in arrival order. End entries also append the decompressed size and comment of the
     * member just finished.
     */
    final List<String> events = new ArrayList<>();
    boolean cancelFirst, reenter;
    Decompressor dec;

    final CoderListener listener = new CoderListener()
    {
        public void onBeginFile(int index, boolean[] cancel)
        {
            // Calling extract from inside the callback; the test expects this to fail with code
            // 125.
            if (reenter)
                dec.extract();
            // Setting cancel[0] to true skips member 0, whose data must then never reach onData.
            cancel[0] = cancelFirst && index == 0;
            events.add("begin" + index);
        }

        public void onEndFile(int index)
        {
            events.add("end" + index + "/" + dec.processProperty("FileDecompressedSize") + dec.processProperty("FileComment"));
        }

        // Only reports at 100 percent are recorded. The expected list shows two for each member,
        // one before its end event and one after.
        public void onProgress(int mode, long done, long total, int percent) { if (percent == 100) events.add("100%"); }

        public void onData(byte[] data, String name, long position) { events.add(new String(data)); }
    };

    // A member with FEXTRA, FNAME, FCOMMENT and FHCRC set, around the data and trailer GZIPOutputStream writes.
    static byte[] member(String text, String name, String comment) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 0x1f, (byte) 0x8b, 8, 30, 0, 0, 0, 0, 0, 3, 2, 0, 'x', 'y' });
        out.write((name + "\0" + comment + "\0").getBytes("ISO-8859-1"));
        CRC32 crc = new CRC32();
        crc.update(out.toByteArray());
        // The low two bytes of the CRC32 over all header bytes written so far form the header
        // check.
        out.write(new byte[] { (byte) crc.getValue(), (byte) (crc.getValue() >> 8) });
        byte[] body = gzip(text);
        // The first 10 bytes of GZIPOutputStream's output are its own fixed header. Skipping them
        // leaves the deflate data and trailer to follow the custom header.
        out.write(body, 10, body.length - 10);
        return out.toByteArray();
    }

    static byte[] gzip(String text) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out))
        {
            gz.write(text.getBytes());
        }
        return out.toByteArray();
    }

    String file(String name, byte[]... parts) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p);
        // Concatenates the parts into one file, so several gzip members follow one another.
        return Files.write(dir.resolve(name), out.toByteArray()).toString();
    }

    String read(String name) throws Exception
    {
        // Returns null for a file never written, so a skipped output can be told apart from an
        // empty one.
        return Files.exists(dir.resolve(name)) ? Files.readString(dir.resolve(name)) : null;
    }

    @Test
    void multiMemberArchiveToFilesWithEvents() throws Exception
    {
        dec = new Decompressor(listener, this);
        // The first member is named ../a.txt, yet its output lands at out/a.txt. Members with no
        // name become logs.1 and logs.2, taken from the archive name.
        dec.setArchiveFile(file("logs.gz", member("first", "../a.txt", "note \u00e9"), gzip("second"), gzip("third")));
        dec.setOutputDirectory(dir.resolve("out").toString());
        while (dec.isAvailable())
            dec.extract();
        assertEquals(List.of("first", "second", "third"), List.of(read("out/a.txt"), read("out/logs.1"), read("out/logs.2")));
        // The end event for member 0 shows size 5 for "first" plus its comment. Members 1 and 2
        // show only their sizes.
        assertEquals(List.of("begin0", "100%", "end0/5note \u00e9", "100%", "begin1", "100%", "end1/6", "100%",
            "begin2", "100%", "end2/5", "100%"), events);
        // After the loop the size is that of the last member, 5 bytes for "third".
        assertEquals(5, dec.getFileSize());
    }

    @Test
    void cancelDataEventsStreamSourceAndNames() throws Exception
    {
        dec = new Decompressor(listener, this);
        // Properties are set as name=value strings. Data also reaches onData, and the output is
        // named after the archive, so b.gz yields b.
        dec.processProperty("WriteToProgressEvent=true");
        dec.processProperty("SuggestCompressedName=true");
        dec.setOutputDirectory(dir.toString());
        cancelFirst = true;
        dec.setArchiveFile(file("b.gz", gzip("skipped"), gzip("kept")));
        while (dec.isAvailable())
            dec.extract();
        cancelFirst = false;
        dec.setArchiveStream(new ByteArrayInputStream(member("one", "n.txt", "\u00e9t\u00e9")));
        // The comment bytes were written as ISO-8859-1, so decoding them as UTF-8 turns each é
        // into U+FFFD.
        dec.processProperty("charset=UTF-8");
        dec.extract();
        assertEquals("\ufffdt\ufffd", dec.processProperty("FileComment"));
        assertEquals(List.of("kept", "one"), List.of(read("b"), read("n.txt")));
        assertTrue(events.containsAll(List.of("kept", "one")) && !events.contains("skipped"), events.toString());
    }

    @Test
    void copyModeAndErrors() throws Exception
    {
        dec = new Decompressor(listener, this);
        dec.setOutputDirectory(dir.toString());
        // With no archive set, extract fails with code 119.
        assertEquals(119, assertThrows(CoderException.class, dec::extract).getCode());
        byte[] bad = gzip("text");
        // Bumping a byte inside the CRC part of the 8-byte trailer must make the trailer check
        // fail.
        bad[bad.length - 6]++;
        dec.setArchiveBytes(bad);
        assertTrue(assertThrows(CoderException.class, dec::extract).getMessage().contains("trailer"));
        reenter = true;
        dec.setArchiveBytes(gzip("x"));
        assertEquals(125, assertThrows(CoderException.class, dec::extract).getCode());

        // A null listener is accepted here.
        dec = new Decompressor(null, this);
        dec.setOutputDirectory(dir.toString());
        // Mode 1 copies input unchanged. The expected names show that .Z is dropped, other file
        // names gain .uncompressed, and a stream takes the name given to setOutputName.
        dec.setMode(1);
        dec.setArchiveFile(file("data.Z", "raw".getBytes()));
        dec.extract();
        dec.setArchiveFile(file("data.bin", "bin".getBytes()));
        dec.extract();
        dec.setArchiveStream(new ByteArrayInputStream("streamed".getBytes()));
        dec.setOutputName("copy");
        dec.extract();
        assertEquals(List.of("raw", "bin", "streamed"), List.of(read("data"), read("data.bin.uncompressed"), read("copy")));
    }
}
