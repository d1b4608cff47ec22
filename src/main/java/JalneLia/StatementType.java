package JalneLia;

/**
 * The statements SqlStatement parses from text.
 */
public enum StatementType
{
    /**
     * Each name is also the leading keyword the parser expects.
     */
    SELECT,
    CALL
}
