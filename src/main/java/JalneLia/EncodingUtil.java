/*
 * Converts strings to UTF-8 bytes and takes substrings by String's own rules.
 */
package JalneLia;

import java.nio.charset.StandardCharsets;

/**
 * Text and byte conversions of the components.
 */
public final class EncodingUtil
{
    private EncodingUtil()
    {
    }

    public static byte[] toBytes(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The end index is exclusive, so ("abcd", 1, 3) gives "bc".
     */
    public static String substring(String s, int start, int end)
    {
        return s.substring(start, end);
    }
}
