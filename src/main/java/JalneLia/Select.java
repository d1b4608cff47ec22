package JalneLia;

/**
 * The select list of a statement and what it selects from.
 */
public class Select
{
    private final NodeList<Element> items;
    private final SelectSource source;

    public Select(NodeList<Element> items, SelectSource source)
    {
        // Both parts are kept as given, and getItems returns this same list.
        this.items = items;
        this.source = source;
    }

    public NodeList<Element> getItems()
    {
        return items;
    }

    public SelectSource getSource()
    {
        return source;
    }
}
