package JalneLia;

/**
 * A SQL expression node.
 */
public abstract class SqlExpression extends Element
{
    // Only a constant has a value.
    public LiteralNode getValue()
    {
        // Subclasses that hold a value override this.
        return null;
    }
}
