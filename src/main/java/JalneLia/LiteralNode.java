/*
 * A literal node that pairs a value with its ValueType; getString gives the value's toString, or
 * the caller's default when the value is null.
 */
package JalneLia;

/**
 * A constant value of a statement with its kind.
 */
public class LiteralNode
{
    private final ValueType type;
    private final Object value;

    public LiteralNode(ValueType type, Object value)
    {
        this.type = type;
        this.value = value;
    }

    public ValueType getType()
    {
        return type;
    }

    public Object getValue()
    {
        return value;
    }

    public String getString(String defaultValue)
    {
        return value == null ? defaultValue : value.toString();
    }
}
