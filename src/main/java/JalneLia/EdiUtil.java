package JalneLia;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * The EDI value checks and errors the parsers share.
 */
final class EdiUtil {

    private EdiUtil() {
    }

    public static boolean isDigits(String s) {
        // An empty string counts as all digits.
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the whole value is a valid date or time in the pattern, such as yyMMdd or HHmm.
     */
    public static boolean matchesDateFormat(String value, String pattern) {
        // A new format on each call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Strict parsing rejects values such as month 13 instead of rolling them over.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        // The index check rejects trailing text, which parse would otherwise ignore.
        return format.parse(value, position) != null && position.getIndex() == value.length();
    }

    /**
     * Reads the version and release from the first five characters, so "00501" and
     * "005010X222A1" both give 501.
     */
    public static int parseVersion(String version) {
        // Shorter strings are parsed whole. Non-digits in the first five characters throw
        // NumberFormatException.
        return Integer.parseInt(version.length() > 5 ? version.substring(0, 5) : version);
    }

    public static CoderException missingElement(String segment, String element) {
        return new CoderException(1100, "Missing " + element + " in " + segment + ".");
    }
}
