package JalneLia;

import java.util.Hashtable;

/**
 * One answer of a request script: its values by name.
 */
public class HttpResponse
{
    private final Hashtable<String, String> values;

    public HttpResponse(Hashtable<String, String> values)
    {
        this.values = values;
    }

    public String getValue(String name)
    {
        // A missing name gives null; a null name throws, since Hashtable takes no null keys.
        return values.get(name);
    }
}
