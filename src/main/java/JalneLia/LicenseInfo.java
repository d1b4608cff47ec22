package JalneLia;

/**
 * What the licence store reports about the installed licence.
 */
public class LicenseInfo
{
    public final boolean licensed;
    public final String message;

    /**
     * Only this package builds one, and both fields are fixed afterwards.
     */
    LicenseInfo(boolean licensed, String message)
    {
        this.licensed = licensed;
        this.message = message;
    }
}
