package JalneLia;

/**
 * A parameter entry holding one value with its type and scale.
 */
class LiteralValue implements ValueEntry
{
    private final int type;
    private final int scale;
    private final Object value;

    LiteralValue(int type, int scale, Object value)
    {
        this.type = type;
        this.scale = scale;
        this.value = value;
    }

    public int getType()
    {
        return type;
    }

    /**
     * Each call makes a new one-element array, so changes to it do not reach this entry.
     */
    public Object[] getValues()
    {
        return new Object[] { value };
    }

    public int getScale()
    {
        return scale;
    }
}
