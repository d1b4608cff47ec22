package JalneLia;

import java.time.Instant;

/**
 * The current time as ISO-8601 text, for event timestamps.
 */
public final class Clock
{
    public static String now()
    {
        // Always UTC with a Z suffix, whatever the default time zone.
        return Instant.now().toString();
    }
}
