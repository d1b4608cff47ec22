package JalneLia;

/**
 * The kinds of constant value; PARAMETER is a ? marker, whose value comes when it is bound.
 */
public enum ValueType
{
    NULL,
    STRING,
    NUMBER,
    BOOLEAN,
    PARAMETER
}
