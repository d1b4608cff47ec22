package JalneLia;

/**
 * What a statement is parsed with: the reader of its text and the dialect that resolves its names.
 */
public class ParseContext
{
    public final TokenReader reader;
    public final SqlDialect dialect;

    /**
     * Both fields are final, so a context never changes its reader or dialect.
     */
    public ParseContext(TokenReader reader, SqlDialect dialect)
    {
        this.reader = reader;
        this.dialect = dialect;
    }
}
