/*
 * Checks the static build and configuration lookups: build keys and their values, a stable node
 * id, secret and certificate property lists, the refused licence store, and enabling FIPS without
 * its provider.
 */
package JalneLia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import org.junit.jupiter.api.Test;

class DriverInfoTest
{
    @Test
    void answersBuildInformation()
    {
        assertEquals("23.0.8749.0", DriverInfo.getBuildInfo("version"));
        assertTrue(new File(DriverInfo.getBuildInfo("Location")).exists());
        assertEquals(System.getProperty("java.version"), DriverInfo.getBuildInfo("Environment"));
        String node = DriverInfo.getBuildInfo("NodeId");
        // The node id is 36 characters long and is the same on a second call.
        assertEquals(36, node.length());
        assertEquals(node, DriverInfo.getBuildInfo("NodeId"));
        assertNull(DriverInfo.getBuildInfo("NoSuchKey"));

        String[] secrets = DriverInfo.getSecretProperties();
        assertEquals("OAuthEncryptKey", secrets[0]);
        // FirewallPassword is expected at the index equal to the number of certificate properties.
        assertEquals("FirewallPassword", secrets[DriverInfo.getCertificateProperties().length]);
        // Each call returns a new secret array, while the comparison operators come back as the
        // same instance.
        assertNotSame(secrets, DriverInfo.getSecretProperties());
        assertSame(DriverInfo.getComparisonOperators(), DriverInfo.getComparisonOperators());
        assertEquals("JalneLia.test", DriverInfo.getLoggerFor("JalneLia.test").getName());
    }

    @Test
    void licenceStoreRefuses()
    {
        assertEquals(Licensing.NO_LICENSE, DriverInfo.getBuildInfo("License"));
        assertNull(DriverInfo.getBuildInfo("SNO"));
        assertFalse(DriverInfo.getLicenseInfo().licensed);
    }

    @Test
    void fipsNeedsProvider()
    {
        // Enabling FIPS without the named provider throws, and FIPS mode stays off.
        CoderException e = assertThrows(CoderException.class, DriverInfo::enableFipsCompliance);
        assertTrue(e.getMessage().contains("'BCFIPS' could not be found"));
        assertFalse(CryptoProviders.isFipsMode());
    }
}
