/*
 * Checks ListenerDelegate and DelegateSettings: configuration properties set and read through
 * getConfigProperty, events relayed to a recording MessageHandler, validation failures with
 * numeric codes, and DelegateSettings helpers for pending errors, result reporting, leading-number
 * parsing and bounded string comparison. Each test builds its own object over the same rec
 * handler. Its callbacks append to events, so the order of relayed events can be asserted
 * directly.
 */
package JalneLia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ListenerDelegateTest
{
    /**
     * Each callback appends one string, so the list keeps the order in which the delegate relays
     * events.
     */
    final List<String> events = new ArrayList<>();

    final MessageHandler rec = new MessageHandler()
    {
        public void onMessage(int code, String message) { events.add(code + message); }

        public void onData(byte[] data) { events.add(new String(data)); }

        // Only the code and the SQL text are recorded; the other error fields go unchecked.
        public void onError(int code, String sql, int index, String raw, String source, String state, int pe) { events.add(code + sql); }
    };

    @Test
    void propertiesAndEventsGoThroughTheDelegate()
    {
        ListenerDelegate d = new ListenerDelegate(rec);
        String[][] cases = { { "charset=UTF-16", "charset", "UTF-16" }, { "charsetmode=1", "charsetmode", "1" },
            { "UseInternalSecurityAPI=true", "UsePlatformSecurityAPI", "false" },
            { "UsePlatformSecurityAPI=true", "UseManagedSecurityAPI", "false" },
            { "CryptoProvider=SunJCE", "CryptoProvider", "SunJCE" }, { "RNGAlgorithm=1", "RNGAlgorithm", "1" },
            { "AllowWeakAlgorithms=true", "AllowWeakAlgorithms", "true" },
            { "AllowWeakKeyLengths=true", "AllowWeakKeyLengths", "true" },
            { "UseFIPSCompliantAPI=false", "UseFIPSCompliantAPI", "false" } };
        for (String[] c : cases)
        {
            // A Name=Value argument sets the property and returns an empty string; a bare name
            // then reads the value back.
            assertEquals("", d.getConfigProperty(c[0]));
            // Some settings are linked: UseInternalSecurityAPI=true reads back
            // UsePlatformSecurityAPI as false, and UsePlatformSecurityAPI=true reads back
            // UseManagedSecurityAPI as false.
            assertEquals(c[2], d.getConfigProperty(c[1]));
        }
        d.onMessage(3, "hi");
        d.onData("abc".getBytes());
        d.onError(7, "SELECT", 1, "raw", "src", "42000", 0);
        assertEquals(List.of("3hi", "abc", "7SELECT"), events);
        // A delegate built without a handler accepts events without throwing.
        new ListenerDelegate().onMessage(1, "nobody listens");
    }

    @Test
    void unknownNamesFipsAndNullLockFail()
    {
        ListenerDelegate d = new ListenerDelegate(null, new Object());
        // Unknown names and empty values both fail with code 202.
        assertEquals(202, assertThrows(ScriptException.class, () -> d.getConfigProperty("NoSuchThing=1")).getCode());
        assertEquals(202, assertThrows(ScriptException.class, () -> d.getConfigProperty("charset=")).getCode());
        // Enabling FIPS mode looks up a named security provider and fails while none is
        // registered.
        String msg = assertThrows(ScriptException.class, () -> d.getConfigProperty("UseFIPSCompliantAPI=true")).getMessage();
        assertTrue(msg.contains("'BCFIPS' could not be found"), msg);
        // A provider named BCFIPS without the FIPS registrar classes fails the verification.
        Security.addProvider(new Provider("BCFIPS", "1.0", "stand-in") { });
        try
        {
            // Verification fails with code 702 and leaves the setting false.
            assertEquals(702, assertThrows(ScriptException.class, () -> d.getConfigProperty("UseFIPSCompliantAPI=true")).getCode());
            assertEquals("false", d.getConfigProperty("UseFIPSCompliantAPI"));
        }
        finally
        {
            // Removing the provider in finally keeps it out of the JVM-wide provider list for
            // other tests.
            Security.removeProvider("BCFIPS");
        }
        // DelegateSettings refuses a null lock object with code 202.
        assertEquals(202, assertThrows(CoderException.class, () -> new DelegateSettings(rec, null)).getCode());
    }

    @Test
    void errorRulesParsersAndComparison()
    {
        DelegateSettings s = new DelegateSettings(rec, this);
        s.recordException(new IOException("first"));
        s.recordException(new CoderException(5, "second"));
        s.deferredError = new CoderException(9, "later");
        // Only the first recorded exception is kept: the IOException is rethrown as a
        // CoderException with its message, and the next call throws the deferred error, not
        // "second".
        assertEquals("first", assertThrows(CoderException.class, s::throwPendingErrors).getMessage());
        assertEquals(9, assertThrows(CoderException.class, s::throwPendingErrors).getCode());
        s.recordException(new CoderException(4, "x"));
        s.recordException(null);
        // Recording null after an exception leaves nothing pending.
        assertDoesNotThrow(s::throwPendingErrors);

        s.setLevel(1);
        // With level 1, a null result reports nothing and a CoderException reaches the handler as
        // the single event "2warn".
        s.reportResult(null);
        s.reportResult(new CoderException(2, "warn"));
        assertEquals(List.of("2warn"), events);

        // parseLeadingInt reads an optional sign and the digits before the first other character;
        // a bare sign and a value too large for int both give 0.
        assertArrayEquals(new int[] { -12, 7, 0, 0 }, new int[] { s.parseLeadingInt("-12ab"), s.parseLeadingInt("+7"),
            s.parseLeadingInt("-"), s.parseLeadingInt("99999999999") });
        // parseLeadingLong accepts the 11-digit value that overflows int and stops at the trailing
        // x.
        assertEquals(99999999999L, s.parseLeadingLong("99999999999x"));
        // Only the first n characters are compared: with 3 the strings match, and with 4 X sorts
        // before Y.
        assertEquals(0, s.compareStringsLimited("abcX", "abcY", 3));
        assertTrue(s.compareStringsLimited("abcX", "abcY", 4) < 0);
        // Two toggles return active to its starting value, false.
        s.toggleActive();
        s.toggleActive();
        assertFalse(s.active);
    }
}
