package JalneLia;

/**
 * A stream of SQL tokens read one at a time, with look-ahead.
 */
public interface TokenStream
{
    Token next() throws DialectException;

    Token peek() throws DialectException;

    // The next count tokens, not consumed.
    Token[] peekAhead(int count) throws DialectException;

    boolean isEnd() throws DialectException;

    // Consumes the next token, which must be the given text.
    void expect(String text) throws DialectException;
}
