package JalneLia;

/**
 * A node of a SQL statement tree.
 */
public abstract class Element
{
}
