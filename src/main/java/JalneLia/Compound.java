package JalneLia;

/**
 * An expression made of a list of operand expressions.
 */
public class Compound extends Parent
{
    /**
     * Hands the operand list to Parent unchanged.
     */
    public Compound(NodeList<SqlExpression> operands)
    {
        super(operands);
    }
}
