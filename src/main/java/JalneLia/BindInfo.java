package JalneLia;

/**
 * A request bound to its script: the script's name as found.
 */
public class BindInfo
{
    public final String script;

    public BindInfo(String script)
    {
        // Fixed when the request is bound; the field is final.
        this.script = script;
    }
}
