package JalneLia;

/**
 * The part of the driver a connection log line comes from.
 */
public enum LogCategory
{
    /**
     * AUTH is the only category a log line can carry.
     */
    AUTH
}
