package JalneLia;

/**
 * An expression that is a constant value.
 */
public class ConstantNode extends SqlExpression
{
    private final LiteralNode value;

    public ConstantNode(LiteralNode value)
    {
        this.value = value;
    }

    /**
     * The value passed to the constructor. The field is final.
     */
    @Override
    public LiteralNode getValue()
    {
        return value;
    }
}
