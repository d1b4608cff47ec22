package JalneLia;

/**
 * Finds the request scripts of a connection and binds a request to one.
 */
public class RequestExecutor
{
    // The scripts the driver has: the token request and the refresh request, run by ScriptRunner.
    private static final String[] scripts = { "GetOAuthAccessToken.rsb", "RefreshOAuthAccessToken.rsb" };

    public RequestExecutor(ConnectionSettings connection, ScriptClient client)
    {
    }

    // The script of that name, or null when there is none.
    public String findScript(String name)
    {
        for (String script : scripts)
        {
            // The match ignores case, but the script's own spelling is what gets returned.
            if (script.equalsIgnoreCase(name))
                return script;
        }
        return null;
    }

    public BindInfo bind(ScriptRequest request, BindContext context) throws ProcessingException
    {
        // A null script name becomes "null", which matches no script, so bind() throws.
        String script = findScript(String.valueOf(request.script));
        if (script == null)
            throw ErrorFactory.create("RequestExecutor", "The script {0} was not found.", request.script);
        return new BindInfo(script);
    }
}
