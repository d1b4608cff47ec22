package JalneLia;

/**
 * Connection properties read by key; each constant is the property's name and has its built-in default.
 */
public enum ConnectionProperty
{
    /**
     * Only UseOAuth has a non-null built-in defaultValue.
     */
    UseOAuth("*"),
    OAuthGrantType(null),
    HasEmbeddedOAuthToken(null),
    XAuthProperties(null),
    OAuthRefreshPercent(null),
    CustomizedServerOAuth(null);

    public final String defaultValue;

    ConnectionProperty(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }
}
