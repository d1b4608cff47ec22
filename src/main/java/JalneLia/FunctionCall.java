/*
 * A function call node whose arguments are the Parent's child list, so setChildren also replaces
 * the arguments.
 */
package JalneLia;

/**
 * A function call; its arguments are its children.
 */
public class FunctionCall extends Parent
{
    private final String name;

    public FunctionCall(String name, NodeList<SqlExpression> arguments)
    {
        super(arguments);
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public NodeList<SqlExpression> getArguments()
    {
        return getChildren();
    }
}
