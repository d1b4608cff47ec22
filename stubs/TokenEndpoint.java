/**
 * Stand-in for an OAuth 2.0 token endpoint (a sign-in service) for the driver's OAuth tests.
 * POST /token with form fields grant_type (client_credentials, authorization_code with code, or
 * refresh_token with refresh_token), client_id and client_secret. It checks the client, honours
 * only refresh tokens it issued, and answers with new random access and refresh tokens.
 * Run: java stubs/TokenEndpoint.java CLIENT_ID CLIENT_SECRET [EXPIRES_IN]; it prints its port.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TokenEndpoint
{
    public static void main(String[] args) throws IOException
    {
        String clientId = args[0];
        String clientSecret = args[1];
        String expiresIn = args.length > 2 ? args[2] : "3600";
        Set<String> issued = ConcurrentHashMap.newKeySet();
        SecureRandom random = new SecureRandom();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any HTTP method reaches this handler, whereas an OAuth 2.0 token endpoint accepts only
        // POST.
        server.createContext("/token", exchange ->
        {
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            String grant = form.getOrDefault("grant_type", "");
            // Any non-empty code is accepted, whereas a real OAuth 2.0 server accepts only a valid
            // code it issued to that client.
            boolean granted = grant.equals("client_credentials")
                || (grant.equals("authorization_code") && !form.getOrDefault("code", "").isEmpty())
                || (grant.equals("refresh_token") && issued.contains(form.get("refresh_token")));
            // Client credentials are read only from form fields; an OAuth 2.0 server must also
            // accept them by HTTP Basic authentication.
            if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret")))
                reply(exchange, 401, "{\"error\":\"invalid_client\",\"error_description\":\"Unknown client or wrong secret.\"}");
            else if (!granted)
                reply(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"The grant is not valid.\"}");
            else
            {
                String refresh = token(random);
                issued.add(refresh);
                reply(exchange, 200, "{\"access_token\":\"" + token(random) + "\",\"token_type\":\"Bearer\",\"expires_in\":"
                    + expiresIn + ",\"refresh_token\":\"" + refresh + "\"}");
            }
        });
        server.start();
        System.out.println(server.getAddress().getPort());
        System.out.flush();
    }

    private static String token(SecureRandom random)
    {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException
    {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
