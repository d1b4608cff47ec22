package JalneLia;

import java.util.Hashtable;

/**
 * A request to run a script. The table, column and filter parts of a data request and the
 * function, bind and call kinds are not used by the token scripts; only the script is kept.
 */
public class ScriptRequest
{
    public final Object script;

    public ScriptRequest(Object table, Object columns, Object filter, int func, Object script, int bindParams, CallType callType, Hashtable params)
    {
        // Every argument but the script, params included, is dropped.
        this.script = script;
    }
}
