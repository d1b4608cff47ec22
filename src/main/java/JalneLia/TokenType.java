package JalneLia;

/**
 * The kinds of token a TokenReader reads; Null marks the end of the text.
 */
public enum TokenType
{
    Null, Identifier, Literal, Number, Symbol
}
