package JalneLia;

/**
 * Identifier names as the dialects hold them.
 */
final class Identifiers
{
    private Identifiers()
    {
    }

    // A name still written in the dialect's quotes loses them (and its doubled closing quotes), so
    // quoteIdentifier does not quote it twice; any other name is already as the dialect holds it.
    static String normalize(String name, SqlDialect dialect)
    {
        // Quoting an empty name leaves only the quotes: the first character opens and the rest
        // closes.
        String quotes = dialect.quoteIdentifier("");
        String open = quotes.substring(0, 1), close = quotes.substring(1);
        if (name.length() < 2 || !name.startsWith(open) || !name.endsWith(close))
            return name;
        // With double quotes, "a""b" loses its outer quotes and its doubled quote, becoming a"b.
        return name.substring(1, name.length() - 1).replace(close + close, close);
    }
}
