package JalneLia;

/**
 * A marker interface without members.
 */
interface Marker
{
}
