package JalneLia;

/**
 * What a SELECT reads from: a table value function called with its arguments.
 */
public class SelectSource
{
    private final FunctionCall function;

    public SelectSource(FunctionCall function)
    {
        // The call and its arguments are kept as given and returned unchanged.
        this.function = function;
    }

    public FunctionCall getFunction()
    {
        return function;
    }
}
