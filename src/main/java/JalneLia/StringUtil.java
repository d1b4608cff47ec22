package JalneLia;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The string helpers the components share.
 */
public final class StringUtil
{
    public static final String NEW_LINE = System.lineSeparator();

    private StringUtil()
    {
    }

    public static boolean isNullOrEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    public static String defaultIfEmpty(String s, String defaultValue)
    {
        return isNullOrEmpty(s) ? defaultValue : s;
    }

    public static boolean equalsIgnoreCase(String a, String b)
    {
        // Two nulls count as equal.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase)
    {
        // prefix must not be null. The result is false when s is shorter than prefix.
        return s != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    // True when the list holds the value, ignoring case.
    public static boolean contains(String[] list, String value)
    {
        if (list == null || value == null)
            return false;
        for (String item : list)
        {
            if (value.equalsIgnoreCase(item))
                return true;
        }
        return false;
    }

    public static String foldCase(String s)
    {
        // Locale.ROOT keeps the folding the same under every default locale, for example a Turkish
        // one.
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    // Replaces each {n} in the pattern with the text of args[n]; other text is kept as it is.
    public static String format(String pattern, Object[] args)
    {
        if (args == null || args.length == 0)
            return pattern;
        StringBuilder sb = new StringBuilder(pattern);
        // Higher indexes go first, and each search resumes after the inserted value, so a value
        // that holds a marker of a higher index is not replaced again. {10} is never taken for
        // {1}, because the braces are part of the marker. Example: "{0}-{1}" with "a" and "b"
        // gives "a-b".
        for (int i = args.length - 1; i >= 0; i--)
        {
            String marker = "{" + i + "}";
            // A null argument is written as "null".
            String value = String.valueOf(args[i]);
            for (int at = sb.indexOf(marker); at >= 0; at = sb.indexOf(marker, at + value.length()))
                sb.replace(at, at + marker.length(), value);
        }
        return sb.toString();
    }

    public static String getMessage(Exception e)
    {
        // Falls back to the class name when there is no message.
        return isNullOrEmpty(e.getMessage()) ? e.getClass().getName() : e.getMessage();
    }

    public static String getSystemProperty(String name, String defaultValue)
    {
        try
        {
            // A security manager may forbid reading properties; the default is returned then.
            return System.getProperty(name, defaultValue);
        }
        catch (SecurityException e)
        {
            return defaultValue;
        }
    }

    public static boolean toBoolean(String s, boolean defaultValue)
    {
        if (isNullOrEmpty(s))
            return defaultValue;
        s = s.trim();
        // "1" and "0" must match exactly. Any other word, such as "y", gives the default.
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1") || s.equalsIgnoreCase("on"))
            return true;
        if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equals("0") || s.equalsIgnoreCase("off"))
            return false;
        return defaultValue;
    }

    public static int toInt(String s, int defaultValue)
    {
        try
        {
            // " 42 " gives 42. "4.2" and values beyond int range give the default.
            return isNullOrEmpty(s) ? defaultValue : Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public static double toDouble(String s, double defaultValue)
    {
        try
        {
            return isNullOrEmpty(s) ? defaultValue : Double.parseDouble(s.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    // Lower-case hexadecimal text of the bytes.
    public static String toText(byte[] data)
    {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data)
            sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        return sb.toString();
    }

    public static String[] split(String s, boolean trim, char separator)
    {
        ArrayList<String> parts = new ArrayList<String>();
        if (s == null)
            return new String[0];
        int start = 0;
        // i runs up to the length so the last part is added. "a,,b" gives a, "" and b. "" gives
        // one empty part, but null gives none.
        for (int i = 0; i <= s.length(); i++)
        {
            if (i == s.length() || s.charAt(i) == separator)
            {
                String part = s.substring(start, i);
                parts.add(trim ? part.trim() : part);
                start = i + 1;
            }
        }
        return parts.toArray(new String[0]);
    }

    // Waits the given time, on the lock when onLock is set so that a notify on it ends the wait early.
    public static void sleep(Object lock, long millis, boolean onLock) throws InterruptedException
    {
        // With onLock, millis 0 waits until a notify, as Object.wait(0) does, while
        // Thread.sleep(0) returns at once.
        if (onLock)
        {
            synchronized (lock)
            {
                lock.wait(millis);
            }
        }
        else
            Thread.sleep(millis);
    }
}
