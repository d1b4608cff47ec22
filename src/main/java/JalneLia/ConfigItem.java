/*
 * Splits one config option into a trimmed name and value, and offers the value as text, boolean or
 * int.
 */
package JalneLia;

/**
 * One config string: "Name=Value" sets the value, a bare "Name" queries it.
 */
public class ConfigItem
{
    private final String name;
    private final String value;

    public ConfigItem(String option)
    {
        int eq = option.indexOf('=');
        this.name = (eq < 0 ? option : option.substring(0, eq)).trim();
        // Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c"; with no '=', the
        // value stays null and the item is a query.
        this.value = eq < 0 ? null : option.substring(eq + 1).trim();
    }

    public boolean nameIs(String other)
    {
        return name.equalsIgnoreCase(other);
    }

    public boolean isQuery()
    {
        return value == null;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public String getStringValue()
    {
        return value == null ? "" : value;
    }

    public boolean getBooleanValue()
    {
        return StringUtil.toBoolean(value, false);
    }

    public int getIntValue()
    {
        try
        {
            return Integer.parseInt(getStringValue());
        }
        catch (NumberFormatException e)
        {
            // A non-number, or a missing value read as empty text, becomes error 202 naming the
            // property.
            throw new CoderException(202, "Invalid value \"" + value + "\" for config property \"" + name + "\".");
        }
    }
}
