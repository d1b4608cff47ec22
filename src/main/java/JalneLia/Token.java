package JalneLia;

/**
 * One token of SQL text. Quoted identifiers and string literals hold their text without the quotes.
 */
public class Token
{
    public final TokenType type;
    public final String text;
    public final boolean quoted;
    public final char openQuote;
    public final char closeQuote;

    public Token(TokenType type, String text, char quote)
    {
        this.type = type;
        this.text = text;
        // A quote character of 0 means unquoted. The opening and closing quotes are always the
        // same character.
        this.quoted = quote != 0;
        this.openQuote = quote;
        this.closeQuote = quote;
    }

    // True for an unquoted token with the given text, ignoring case.
    public boolean is(String s)
    {
        // A quoted token never matches, so a quoted "FROM" stays a name.
        return !quoted && text.equalsIgnoreCase(s);
    }
}
