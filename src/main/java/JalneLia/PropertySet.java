package JalneLia;

/**
 * Component settings with a lock of their own, used to set the global options (FIPS mode) from
 * outside a connection.
 */
class PropertySet extends ComponentSettings
{
    PropertySet()
    {
        // Each set gets a new object, so no two sets share a lock.
        super(new Object());
    }
}
