package JalneLia;

/**
 * One typed entry of a parameter row.
 */
interface ValueEntry
{
    int getType();

    Object[] getValues();

    int getScale();
}
