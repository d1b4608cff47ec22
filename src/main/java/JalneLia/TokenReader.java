package JalneLia;

/**
 * Reads SQL tokens from text on demand; the position is the offset where the next token starts.
 */
public class TokenReader implements TokenStream
{
    /**
     * Checked at every symbol so that, for example, <= is read as one token rather than < and =.
     */
    private static final String[] OPERATORS = { "<=", ">=", "<>", "!=", "||", "::" };

    private final String text;
    private int position;
    /**
     * Set by each scan. peek and peekAhead leave position unchanged.
     */
    private int scanEnd;

    public TokenReader(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public Token next() throws DialectException
    {
        Token token = scan(position);
        position = scanEnd;
        return token;
    }

    public Token peek() throws DialectException
    {
        return scan(position);
    }

    public Token[] peekAhead(int count) throws DialectException
    {
        Token[] tokens = new Token[count];
        int at = position;
        for (int i = 0; i < count; i++)
        {
            tokens[i] = scan(at);
            at = scanEnd;
        }
        return tokens;
    }

    public boolean isEnd() throws DialectException
    {
        // At the end, every read returns a Null token with empty text.
        return peek().type == TokenType.Null;
    }

    public boolean isEndOfStatement() throws DialectException
    {
        return isEnd() || peek().is(";");
    }

    public void expect(String s) throws DialectException
    {
        Token token = next();
        if (!token.is(s))
            throw error("Expected " + s + " but found '" + token.text + "'.");
    }

    public DialectException error(String message)
    {
        // The position is the reader's, which is past the token just read.
        return new DialectException("TokenReader", message + " (position " + position + ")");
    }

    // Reads the token that starts at or after offset at and sets scanEnd past it.
    private Token scan(int at) throws DialectException
    {
        int n = text.length();
        while (at < n && Character.isWhitespace(text.charAt(at)))
            at++;
        if (at >= n)
        {
            scanEnd = n;
            return new Token(TokenType.Null, "", (char) 0);
        }
        char c = text.charAt(at);
        int start = at;
        // Double quotes give an identifier and single quotes a literal. 'it''s' gives it's.
        if (c == '"' || c == '\'')
        {
            StringBuilder sb = new StringBuilder();
            for (at++; ; at++)
            {
                if (at >= n)
                    throw error("Unterminated quote at position " + start + ".");
                char d = text.charAt(at);
                // A quote followed by the same quote is escaped; any other quote closes the token.
                if (d == c && (at + 1 >= n || text.charAt(at + 1) != c))
                    break;
                if (d == c)
                    at++; // a doubled quote stands for one
                sb.append(d);
            }
            // Past the closing quote.
            skip(at + 1);
            return new Token(c == '"' ? TokenType.Identifier : TokenType.Literal, sb.toString(), c);
        }
        TokenType type;
        if (Character.isLetter(c) || c == '_')
        {
            type = TokenType.Identifier;
            // $ may follow the first character but never start an identifier.
            while (at < n && (Character.isLetterOrDigit(text.charAt(at)) || text.charAt(at) == '_' || text.charAt(at) == '$'))
                at++;
        }
        else if (Character.isDigit(c))
        {
            type = TokenType.Number;
            // Only digits and dots are read, so 1.2.3 stays one token and 1.5e3 splits into 1.5
            // and e3.
            while (at < n && (Character.isDigit(text.charAt(at)) || text.charAt(at) == '.'))
                at++;
        }
        else
        {
            type = TokenType.Symbol;
            // Any other character is a one-character symbol unless an operator starts there.
            at++;
            for (String op : OPERATORS)
                if (text.startsWith(op, start))
                    at = start + 2;
        }
        // The token's text excludes the trailing whitespace, which skip moves scanEnd past.
        return new Token(type, text.substring(start, skip(at)), (char) 0);
    }

    // Sets scanEnd to the start of the next token (past the whitespace after at) and returns at.
    private int skip(int at)
    {
        scanEnd = at;
        while (scanEnd < text.length() && Character.isWhitespace(text.charAt(scanEnd)))
            scanEnd++;
        return at;
    }
}
