package JalneLia;

/**
 * A node of a SQL statement tree; as a select item it may carry an alias.
 */
public abstract class Element
{
    private String alias;

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    // The name the item shows: its alias, else its name.
    public String getLabel()
    {
        // An empty alias still wins; only a null alias falls back to the name.
        return alias != null ? alias : getName();
    }

    // Only named nodes have a name.
    public String getName()
    {
        return null;
    }
}
