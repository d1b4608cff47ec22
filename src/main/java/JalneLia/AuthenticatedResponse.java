package JalneLia;

/**
 * An AUTH_SUCCESS frame: the login is complete.
 */
public class AuthenticatedResponse extends CqlResponse
{
}
