package JalneLia;

/**
 * The state of one bind of a request to its script; the token scripts keep none.
 */
public class BindContext
{
}
