package JalneLia;

/**
 * Stand-in for the licence store: it holds no licence, makes no key and refuses every request.
 */
final class Licensing
{
    static final String NO_LICENSE = "No license is installed.";

    private Licensing()
    {
    }

    static String getLicense()
    {
        return NO_LICENSE;
    }

    /**
     * This always throws, so the trial, expired and daysLeft arrays are never filled.
     */
    static String getSerialNumber(boolean[] trial, boolean[] expired, int[] daysLeft) throws ProcessingException
    {
        throw ErrorFactory.create("Licensing", NO_LICENSE);
    }

    /**
     * It reports unlicensed, with the same text that getLicense() returns.
     */
    static LicenseInfo getLicenseInfo()
    {
        return new LicenseInfo(false, NO_LICENSE);
    }
}
