package JalneLia;

import java.sql.DriverManager;
import java.util.TreeMap;

/**
 * The properties of one connection, by case-insensitive name, and its log, written to the
 * DriverManager log writer up to the level set by Verbosity.
 */
public class ConnectionSettings
{
    private final TreeMap<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    public synchronized String getProperty(String name)
    {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public synchronized void putValue(String name, Object value)
    {
        values.put(name, value);
    }

    public void setProperty(String name, String value)
    {
        putValue(name, value);
    }

    // The connection's value, else the driver default.
    public Object getPropertyValue(ConnectionProperty property)
    {
        String value = getProperty(property.name());
        return value != null ? value : DriverDefaults.current.get(property);
    }

    public String getPropertyString(ConnectionProperty property)
    {
        return (String) getPropertyValue(property);
    }

    public boolean getPropertyBoolean(ConnectionProperty property)
    {
        return StringUtil.toBoolean(getPropertyString(property), false);
    }

    public boolean getBooleanProperty(String name, boolean defaultValue)
    {
        return StringUtil.toBoolean(getProperty(name), defaultValue);
    }

    // A comma-separated value as a list.
    public String[] getPropertyList(ConnectionProperty property, String[] defaultValue)
    {
        String value = getPropertyString(property);
        return StringUtil.isNullOrEmpty(value) ? defaultValue : StringUtil.split(value, true, ',');
    }

    // Seconds to wait for the settings store lock.
    public int getLockTimeout()
    {
        return StringUtil.toInt(getProperty("OAuthSettingsLockTimeout"), 5);
    }

    // The file store named by OAuthSettingsLocation, or null when none is set.
    public SettingsStore getSettingsStore()
    {
        String location = getProperty("OAuthSettingsLocation");
        return StringUtil.isNullOrEmpty(location) ? null : new SettingsStore(location);
    }

    public void log(int level, LogCategory category, String pattern, Object... args)
    {
        write(level, "[" + category + "] " + StringUtil.format(pattern, args));
    }

    public void logException(Exception e, int level)
    {
        write(level, StringUtil.getMessage(e));
    }

    private void write(int level, String message)
    {
        if (level <= StringUtil.toInt(getProperty("Verbosity"), 1))
            DriverManager.println(message);
    }
}
