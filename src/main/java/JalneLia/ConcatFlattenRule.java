package JalneLia;

/**
 * Flattens CONCAT calls: CONCAT(a, CONCAT(b, c)) becomes CONCAT(a, b, c).
 */
final class ConcatFlattenRule
{
    // A CONCAT call with CONCAT arguments gives a new call with their arguments in their place;
    // any other node comes back as it was.
    Element apply(Element node)
    {
        if (!isConcat(node))
            return node;
        FunctionCall call = (FunctionCall) node;
        NodeList<SqlExpression> arguments = new NodeList<>();
        boolean nested = false;
        // Only one level is flattened. A CONCAT within an inner CONCAT's arguments stays as it is.
        for (SqlExpression argument : call.getArguments())
        {
            if (isConcat(argument))
            {
                arguments.addAll(((FunctionCall) argument).getArguments());
                nested = true;
            }
            else
                arguments.add(argument);
        }
        // When no argument is a CONCAT, the same node object is returned.
        return nested ? new FunctionCall(call.getName(), arguments) : node;
    }

    private static boolean isConcat(Element node)
    {
        return node instanceof FunctionCall && StringUtil.equalsIgnoreCase(((FunctionCall) node).getName(), "CONCAT");
    }
}
