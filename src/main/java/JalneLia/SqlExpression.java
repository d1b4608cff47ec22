package JalneLia;

/**
 * A SQL expression node.
 */
public abstract class SqlExpression extends Element
{
}
