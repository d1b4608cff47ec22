package JalneLia;

/**
 * One input value of a procedure call; the name is its position, and values bind in order.
 */
public class InputParameter
{
    private final Object value;

    /**
     * The name is not kept; only the value's place in the list binds it.
     */
    public InputParameter(String name, Object value)
    {
        this.value = value;
    }

    // Values are bound as the types the server gives the call's markers, so no connection
    // setting changes a parameter.
    public void applySettings(ConnectionSettings settings)
    {
    }

    public Object getValue()
    {
        return value;
    }
}
