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
    static class Recorder implements MessageHandler
    {
        final List<String> events = new ArrayList<>();

        public void onMessage(int code, String message) { events.add(code + ":" + message); }

        public void onData(byte[] data) { events.add(new String(data)); }

        public void onError(int code, String sql, int index, String raw, String source, String sqlState, int peSource)
        {
            events.add(code + ":" + sql + ":" + sqlState);
        }
    }

    @Test
    void propertiesAndEventsGoThroughTheDelegate()
    {
        Recorder rec = new Recorder();
        ListenerDelegate d = new ListenerDelegate(rec);
        Provider first = CryptoProviders.getProvider();
        try
        {
            assertEquals("", d.getConfigProperty("charset=UTF-16"));
            assertEquals("UTF-16", d.getConfigProperty("CHARSET"));
            d.getConfigProperty("encoding=ISO-8859-1");
            assertEquals("ISO-8859-1", d.getConfigProperty("charset"));
            d.getConfigProperty("charsetmode=1");
            assertEquals("1", d.getConfigProperty("charsetmode"));
            d.getConfigProperty("UseInternalSecurityAPI=true");
            assertEquals("false", d.getConfigProperty("UsePlatformSecurityAPI"));
            d.getConfigProperty("UsePlatformSecurityAPI=true");
            assertEquals("false", d.getConfigProperty("UseManagedSecurityAPI"));
            d.getConfigProperty("CryptoProvider=SunJCE");
            assertEquals("SunJCE", d.getConfigProperty("CryptoProvider"));
            d.getConfigProperty("AllowWeakAlgorithms=false");
            d.getConfigProperty("AllowWeakKeyLengths=false");
            d.getConfigProperty("RNGAlgorithm=2");
            assertEquals("false/false/2", d.getConfigProperty("AllowWeakAlgorithms") + "/"
                + d.getConfigProperty("AllowWeakKeyLengths") + "/" + d.getConfigProperty("RNGAlgorithm"));
            d.getConfigProperty("UseFIPSCompliantAPI=false");
            assertEquals("false", d.getConfigProperty("UseFIPSCompliantAPI"));
        }
        finally
        {
            d.getConfigProperty("AllowWeakAlgorithms=true");
            d.getConfigProperty("AllowWeakKeyLengths=true");
            d.getConfigProperty("RNGAlgorithm=1");
            CryptoProviders.setProvider(first);
        }

        d.onMessage(3, "hi");
        d.onData("abc".getBytes());
        d.onError(7, "SELECT", 1, "raw", "src", "42000", 0);
        assertEquals(List.of("3:hi", "abc", "7:SELECT:42000"), rec.events);

        ListenerDelegate none = new ListenerDelegate();
        none.onMessage(1, "dropped");
        none.onError(1, null, 0, null, null, null, 0);
    }

    @Test
    void unknownNamesFipsAndNullLockFail()
    {
        ListenerDelegate d = new ListenerDelegate(null, new Object());
        ScriptException e = assertThrows(ScriptException.class, () -> d.getConfigProperty("NoSuchThing=1"));
        assertEquals(202, e.getCode());

        e = assertThrows(ScriptException.class, () -> d.getConfigProperty("UseFIPSCompliantAPI=true"));
        assertTrue(e.getMessage().contains("'BCFIPS' could not be found"), e.getMessage());

        // A provider named BCFIPS without the FIPS registrar classes fails the verification.
        Security.addProvider(new Provider("BCFIPS", "1.0", "stand-in") { });
        try
        {
            e = assertThrows(ScriptException.class, () -> d.getConfigProperty("UseFIPSCompliantAPI=true"));
            assertEquals(702, e.getCode());
            assertEquals("false", d.getConfigProperty("UseFIPSCompliantAPI"));
        }
        finally
        {
            Security.removeProvider("BCFIPS");
        }

        assertEquals(202, assertThrows(CoderException.class, () -> new DelegateSettings(new Recorder(), null)).getCode());
    }

    @Test
    void firstErrorIsKeptAndThrownOnce()
    {
        Recorder rec = new Recorder();
        DelegateSettings s = new DelegateSettings(rec, this);
        s.recordException(new IOException("first"));
        s.recordException(new CoderException(5, "second"));
        s.deferredError = new CoderException(9, "later");
        CoderException e = assertThrows(CoderException.class, s::throwPendingErrors);
        assertEquals("first", e.getMessage());
        assertEquals(0, e.getCode());
        assertEquals(9, assertThrows(CoderException.class, s::throwPendingErrors).getCode());
        assertDoesNotThrow(s::throwPendingErrors);

        s.recordException(new CoderException(4, "x"));
        s.recordException(null);
        assertDoesNotThrow(s::throwPendingErrors);

        s.setLevel(1);
        s.reportResult(null);
        s.reportResult(new CoderException(2, "warn"));
        assertEquals(List.of("2:warn"), rec.events);
    }

    @Test
    void leadingNumbersAndLimitedComparison()
    {
        DelegateSettings s = new DelegateSettings(new Recorder(), this);
        assertEquals(-12, s.parseLeadingInt("-12ab"));
        assertEquals(7, s.parseLeadingInt("+7"));
        assertEquals(0, s.parseLeadingInt("-"));
        assertEquals(0, s.parseLeadingInt("99999999999"));
        assertEquals(99999999999L, s.parseLeadingLong("99999999999x"));
        assertEquals(-5L, s.parseLeadingLong("-5"));
        assertEquals(0L, s.parseLeadingLong("x1"));

        assertEquals(0, s.compareStringsLimited("abcX", "abcY", 3));
        assertTrue(s.compareStringsLimited("abcX", "abcY", 4) < 0);
        assertTrue(s.compareStringsLimited("ab", "abc", 5) < 0);
        assertEquals(0, s.compareStringsIgnoreCase("ABC", "abc"));
    }
}
