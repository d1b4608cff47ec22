package JalneLia;

/**
 * A session whose validity can be checked and revoked.
 */
interface OAuthSession extends BaseSession {
	boolean isValid();
	void invalidate();
	SessionState getState();
}
