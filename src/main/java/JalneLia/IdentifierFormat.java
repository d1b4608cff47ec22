package JalneLia;

/**
 * How a dialect quotes identifiers: a pattern such as "\"%s\"" where %s stands for the name.
 */
public class IdentifierFormat
{
    /**
     * The parameter pattern "?" is only passed on; no formatting here reads it.
     */
    public static final IdentifierFormat STANDARD = new IdentifierFormat("\"%s\"", "?");

    private final String pattern;

    // The parameter pattern and the flags are options of the callers that no formatting here reads.
    public IdentifierFormat(String pattern, String parameterPattern, boolean... flags)
    {
        this.pattern = pattern;
    }

    // The opening and closing quote text.
    public String[] getQuotes()
    {
        // The pattern is split at the first %s, so "[%s]" gives "[" and "]".
        int at = pattern.indexOf("%s");
        return new String[] { pattern.substring(0, at), pattern.substring(at + 2) };
    }

    public String quote(String name)
    {
        // String.format puts the name in as it is; any other % in the pattern is also read as a
        // format.
        return String.format(pattern, name);
    }
}
