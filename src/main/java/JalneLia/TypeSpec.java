package JalneLia;

/**
 * A data type name and its parameters, such as numeric and {"10", "2"}.
 */
public class TypeSpec
{
    private final String name;
    private final String[] parameters;

    public TypeSpec(String name, String[] parameters)
    {
        this.name = name;
        this.parameters = parameters;
    }

    public String getName()
    {
        return name;
    }

    public String[] getParameters()
    {
        return parameters;
    }
}
