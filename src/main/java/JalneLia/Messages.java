package JalneLia;

/**
 * The driver's user messages; they are written in English only, so a message is its own text.
 */
final class Messages
{
    private Messages()
    {
    }

    /**
     * The text comes back unchanged, and a null stays null.
     */
    static String localize(String message)
    {
        return message;
    }
}
