package JalneLia;

/**
 * A parameter entry holding a whole number, which has no scale.
 */
class SimpleValue extends LiteralValue
{
    SimpleValue(int type, int value)
    {
        // A scale of 0 means the value is the whole number itself.
        super(type, 0, value);
    }
}
