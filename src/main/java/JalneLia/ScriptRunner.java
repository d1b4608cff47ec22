/*
 * Sends one OAuth token request and records its outcome in the shared call context. run brackets
 * execute with enterTask and exitTask and turns a ProcessingException into a reported error
 * instead of letting it escape. execute builds the form, posts it and adds an HttpResponse to the
 * context's results on success, so callers check getErrors and the results after run.
 */
package JalneLia;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;
import org.json.JSONObject;

/**
 * Runs a call's token script: GetOAuthAccessToken.rsb asks for an authorization-code token when a
 * verifier is bound (WEB mode), else a client-credentials token; RefreshOAuthAccessToken.rsb
 * sends the bound refresh token. Each is a form POST to OAuthAccessTokenURL with OAuthClientId
 * and OAuthClientSecret, and the JSON answer's tokens become the call's HttpResponse.
 */
public class ScriptRunner implements Task
{
    private final ConnectionSettings connection;
    private final ScriptCallContext context;

    public ScriptRunner(ConnectionSettings connection, ScriptContext context)
    {
        this.connection = connection;
        // The cast requires a ScriptCallContext, whose bindInfo execute reads; any other
        // ScriptContext fails here with ClassCastException.
        this.context = (ScriptCallContext) context;
    }

    public void run()
    {
        context.enterTask(this);
        try
        {
            execute(context);
        }
        catch (ProcessingException e)
        {
            context.reportError(this, e);
        }
        finally
        {
            context.exitTask(this);
        }
    }

    public List getErrors()
    {
        return context.getErrors();
    }

    @Override
    public void execute(ScriptContext c) throws ProcessingException
    {
        // The default item holds the call's parameters, so authmode, Verifier and
        // oauthrefreshtoken come from what the caller bound.
        EventParams in = c.getDefaultItem();
        StringBuilder form = new StringBuilder();
        // The refresh script wins over any auth mode; the verifier is sent as the code only for
        // the get script in WEB mode.
        if (context.bindInfo.script.equals("RefreshOAuthAccessToken.rsb"))
            field(field(form, "grant_type", "refresh_token"), "refresh_token", in.getValue("oauthrefreshtoken"));
        else if ("WEB".equals(in.getValue("authmode")))
            field(field(form, "grant_type", "authorization_code"), "code", in.getValue("Verifier"));
        else
            field(form, "grant_type", "client_credentials");
        field(field(form, "client_id", connection.getProperty("OAuthClientId")), "client_secret", connection.getProperty("OAuthClientSecret"));

        String url = connection.getProperty("OAuthAccessTokenURL");
        connection.log(3, LogCategory.AUTH, "POST {0}", url);
        java.net.http.HttpResponse<String> answer;
        try
        {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
            answer = HttpClient.newHttpClient().send(request, java.net.http.HttpResponse.BodyHandlers.ofString());
            // Any 2xx status counts as success; optString gives an empty string for a key missing
            // from the JSON, such as an absent refresh_token.
            if (answer.statusCode() / 100 == 2)
            {
                JSONObject json = new JSONObject(answer.body());
                Hashtable<String, String> values = new Hashtable<String, String>();
                values.put("oauthaccesstoken", json.optString("access_token"));
                values.put("oauthrefreshtoken", json.optString("refresh_token"));
                values.put("expiresin", json.optString("expires_in"));
                c.getResults().add(new HttpResponse(values));
                return;
            }
        }
        catch (IOException | InterruptedException | RuntimeException e)
        {
            // Network, interrupt and JSON parse failures, and a malformed URL from URI.create, all
            // become one ProcessingException carrying the cause.
            throw ErrorFactory.createWithCause("OAuth", "The token request to {0} failed: {1}", e, new Object[] { url, StringUtil.getMessage(e) });
        }
        // Reached only for a non-2xx status; the status and body go into the message.
        throw ErrorFactory.create("OAuth", "The token request to {0} failed with HTTP {1}: {2}", url, answer.statusCode(), answer.body());
    }

    private static StringBuilder field(StringBuilder form, String name, String value)
    {
        if (form.length() > 0)
            form.append('&');
        // Pairs are joined with & and each value is URL-encoded as UTF-8, so a space becomes + and
        // a refresh form reads grant_type=refresh_token&refresh_token=....
        return form.append(name).append('=').append(URLEncoder.encode(StringUtil.defaultIfEmpty(value, ""), StandardCharsets.UTF_8));
    }
}
