package JalneLia;

import java.sql.SQLException;

/**
 * An error raised by the driver's own code, named by the part that raised it.
 */
public class DriverException extends SQLException
{
    private final String source;

    public DriverException(String source, String message, Throwable cause)
    {
        // The SQLState is null and the vendor code is 0; the source is kept in its own field.
        super(message, null, 0, cause);
        this.source = source;
    }

    public String getSource()
    {
        return source;
    }
}
