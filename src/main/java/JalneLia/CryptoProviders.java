package JalneLia;

import java.security.Provider;
import java.security.Security;

/**
 * The JCA provider the components use, and whether FIPS mode is on.
 */
public final class CryptoProviders
{
    private static Provider provider;
    private static boolean fipsMode;

    private CryptoProviders()
    {
    }

    // The chosen provider, else the first one the JVM has installed.
    public static Provider getProvider()
    {
        // Looked up again on every call while no provider is set, so the JVM's current first
        // provider is used at that moment.
        return provider != null ? provider : Security.getProviders()[0];
    }

    // Takes a Provider, or the name of an installed one.
    public static void setProvider(Object value)
    {
        // A failed name lookup throws before the assignment, so the earlier provider stays in
        // place.
        if (value instanceof Provider)
            provider = (Provider) value;
        else
        {
            // Anything other than a Provider is looked up by its string form, so null looks for a
            // provider named "null".
            Provider p = Security.getProvider(String.valueOf(value));
            if (p == null)
                throw new CoderException(202, "The security provider '" + value + "' could not be found.");
            provider = p;
        }
    }

    public static boolean isFipsMode()
    {
        return fipsMode;
    }

    public static void setFipsMode(boolean value)
    {
        fipsMode = value;
    }
}
