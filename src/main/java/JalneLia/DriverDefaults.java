package JalneLia;

/**
 * Driver-wide property defaults: a Java system property of the property's name, else its built-in default.
 */
public final class DriverDefaults
{
    public static final DriverDefaults current = new DriverDefaults();

    private DriverDefaults()
    {
    }

    public String get(ConnectionProperty property)
    {
        // The system property is looked up by property.name(), exactly as that method returns it.
        return StringUtil.getSystemProperty(property.name(), property.defaultValue);
    }
}
