package JalneLia;

/**
 * The global switch that turns events off: the system property JalneLia.EventsDisabled.
 */
public final class EventsDisabled
{
    public static boolean isSet()
    {
        // Read on each call, not cached.
        return StringUtil.toBoolean(StringUtil.getSystemProperty("JalneLia.EventsDisabled", null), false);
    }
}
