/*
 * Runs OAuthAuthenticator against a token endpoint started as a separate Java process that accepts
 * client id app and secret s3cret. Tests cover getting, persisting, reusing, encrypting,
 * refreshing and clearing access tokens. The endpoint prints its port as the first line of its
 * output, and startEndpoint turns that into the token URL shared by all tests. Each test gets a
 * fresh temporary directory. connect builds ConnectionSettings from the same OAuth pairs each
 * time, so a settings file written by one pass is read by the next pass in the same test.
 */
package JalneLia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.DriverManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OAuthAuthenticatorTest
{
    /**
     * Shared by all tests and destroyed in stopEndpoint.
     */
    static Process endpoint;
    static String url;
    @TempDir
    Path dir;

    @BeforeAll
    static void startEndpoint() throws Exception
    {
        // The Java launcher runs the single source file directly; stderr is inherited so endpoint
        // failures appear in the test output.
        endpoint = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "stubs/TokenEndpoint.java", "app", "s3cret").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // readLine blocks until the endpoint prints its port, so no test starts before the URL is
        // known.
        url = "http://127.0.0.1:" + new BufferedReader(new InputStreamReader(endpoint.getInputStream())).readLine() + "/token";
    }

    @AfterAll
    static void stopEndpoint()
    {
        endpoint.destroy();
    }

    // Connects as the driver does, with the given Name=Value pairs after the OAuth ones.
    private ConnectionSettings connect(String pairs) throws Exception
    {
        ConnectionSettings c = new ConnectionSettings();
        String all = "InitiateOAuth=GETANDREFRESH;OAuthClientId=app;OAuthClientSecret=s3cret;OAuthAccessTokenURL=" + url
            + ";OAuthSettingsLocation=" + dir.resolve("oauth.txt") + ";" + pairs;
        // The test's pairs come after the defaults, so a repeated name is set again with the
        // test's value; each pair splits at its first '='.
        for (String pair : all.split(";"))
            c.setProperty(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        // refreshIfNeeded runs the OAuth flow directly on the settings without opening a database
        // connection.
        new OAuthAuthenticator(c).refreshIfNeeded();
        return c;
    }

    @Test
    void getsStoresReusesAndClearsToken() throws Exception
    {
        // A full JDBC connection with InitiateOAuth=GETANDREFRESH writes the settings file that
        // later passes read.
        DriverManager.getConnection("jdbc:cassandra:Server=127.0.0.1;User=cassandra;Password=cassandra;InitiateOAuth=GETANDREFRESH;"
            + "OAuthClientId=app;OAuthClientSecret=s3cret;OAuthAccessTokenURL=" + url + ";OAuthSettingsLocation=" + dir.resolve("oauth.txt")).close();
        // The token is stored as _persist_oauthaccesstoken=value; the regex keeps only the word
        // characters of that value.
        String token = Files.readString(dir.resolve("oauth.txt")).replaceAll("(?s).*_persist_oauthaccesstoken=(\\w+).*", "$1");
        assertEquals(48, token.length());
        // A second pass over the same file returns the stored token unchanged.
        ConnectionSettings second = connect("");
        assertEquals(token, second.getProperty("oauthaccesstoken"));
        // clearSettings empties the file but leaves it in place.
        new OAuthAuthenticator(second).clearSettings();
        assertEquals("", Files.readString(dir.resolve("oauth.txt")));

        // With InitiateOAuth=OFF no token is fetched and no settings file is created.
        assertNull(connect("InitiateOAuth=OFF;OAuthSettingsLocation=" + dir.resolve("off.txt")).getProperty("oauthaccesstoken"));
        assertFalse(Files.exists(dir.resolve("off.txt")));
        // A wrong secret is refused, and the endpoint's invalid_client error appears in the
        // message.
        Exception e = assertThrows(ProcessingException.class, () -> connect("OAuthClientSecret=wrong"));
        assertTrue(e.getMessage().contains("invalid_client"), e.getMessage());
        // Empty id and secret are rejected with this message.
        e = assertThrows(ProcessingException.class, () -> connect("OAuthClientId=;OAuthClientSecret="));
        assertEquals("'OAuthClientId' and 'OAuthClientSecret' are needed to initiate OAuth.", e.getMessage());
        // A JWT certificate under the default scheme asks the endpoint without a secret.
        e = assertThrows(ProcessingException.class, () -> connect("OAuthClientSecret=;OAuthJWTCert=app.pfx"));
        assertTrue(e.getMessage().contains("invalid_client"), e.getMessage());
    }

    @Test
    void tokenStatus()
    {
        long now = System.currentTimeMillis();
        // computeTokenStatus takes the lifetime in seconds and the issue time in milliseconds: for
        // 3600 seconds, 3,300,000 ms ago leaves 300 seconds and is Expiring, while 3,700,000 ms
        // ago is Expired.
        assertEquals(OAuthAuthenticator.TokenStatus.Valid, OAuthAuthenticator.computeTokenStatus("3600", "" + now));
        assertEquals(OAuthAuthenticator.TokenStatus.Expiring, OAuthAuthenticator.computeTokenStatus("3600", "" + (now - 3300000)));
        assertEquals(OAuthAuthenticator.TokenStatus.Expired, OAuthAuthenticator.computeTokenStatus("3600", "" + (now - 3700000)));
        // A lifetime of -1 is Valid even with an issue time near the epoch, and empty inputs give
        // Unknown.
        assertEquals(OAuthAuthenticator.TokenStatus.Valid, OAuthAuthenticator.computeTokenStatus("-1", "1"));
        assertEquals(OAuthAuthenticator.TokenStatus.Unknown, OAuthAuthenticator.computeTokenStatus("", ""));
    }

    @Test
    void encryptedRoundTripAndWrongKey() throws Exception
    {
        String token = connect("OAuthEncryptKey=k1").getProperty("oauthaccesstoken");
        String stored = Files.readString(dir.resolve("oauth.txt"));
        // With OAuthEncryptKey the file starts with the encrypted:AES256PKNEW: prefix and no
        // longer holds the token as plain text.
        assertTrue(stored.startsWith("encrypted:AES256PKNEW:") && !stored.contains(token));
        assertEquals(token, connect("OAuthEncryptKey=k1").getProperty("oauthaccesstoken"));
        // A different key cannot decrypt the file and the error asks for a valid key; reading it
        // with no key fails too.
        Exception e = assertThrows(ProcessingException.class, () -> connect("OAuthEncryptKey=k2"));
        assertEquals("Can't decrypt the OAuthSettings file correctly, please specify the valid encryption key.", e.getMessage());
        assertThrows(ProcessingException.class, () -> connect(""));
    }

    @Test
    void refreshesExpiringToken() throws Exception
    {
        String token = connect("").getProperty("oauthaccesstoken");
        Path file = dir.resolve("oauth.txt");
        // Moving the stored timestamp back by 3,300,000 ms is the offset that the status check
        // above treats as Expiring for a 3600-second lifetime, so REFRESH asks for a new token.
        String old = "_persist_oauthtokentimestamp=" + (System.currentTimeMillis() - 3300000);
        Files.writeString(file, Files.readString(file).replaceAll("_persist_oauthtokentimestamp=\\d+", old));
        String refreshed = connect("InitiateOAuth=REFRESH").getProperty("oauthaccesstoken");
        assertNotEquals(token, refreshed);
        // Replacing the stored refresh token with an unknown value makes the endpoint answer
        // invalid_grant.
        Files.writeString(file, Files.readString(file).replaceAll("_persist_oauthtokentimestamp=\\d+", old)
            .replaceAll("_persist_oauthrefreshtoken=\\w+", "_persist_oauthrefreshtoken=forged"));
        Exception e = assertThrows(ProcessingException.class, () -> connect("InitiateOAuth=REFRESH"));
        assertTrue(e.getMessage().contains("invalid_grant"), e.getMessage());

        // Without a settings store a forced refresh gets one new token, and the next pass keeps it.
        ConnectionSettings c = connect("OAuthSettingsLocation=");
        // A new authenticator over the same settings object works on the token that connect stored
        // in it.
        OAuthAuthenticator a = new OAuthAuthenticator(c);
        a.setForceRefresh();
        a.refreshIfNeeded();
        String forced = c.getProperty("oauthaccesstoken");
        assertNotEquals(token, forced);
        a.refreshIfNeeded();
        assertEquals(forced, c.getProperty("oauthaccesstoken"));
    }
}
