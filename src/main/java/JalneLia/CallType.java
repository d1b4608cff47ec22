package JalneLia;

/**
 * What a request is made for.
 */
public enum CallType
{
    CALL_TABLE_DATA,
    CALL_DISCONNECT
}
