package JalneLia;

/**
 * The source of a connection's named properties, read by the parts that authenticate.
 */
public interface AuthProvider
{
	String getProperty(String name);

	// The property's value by its key.
	default Object getPropertyValue(ConnectionProperty property)
	{
		// Keyed by property.name(), so renaming the property changes which value is found.
		return getProperty(property.name());
	}
}
