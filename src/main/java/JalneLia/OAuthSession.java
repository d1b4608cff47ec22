/*
 * Declares a session with a validity check, invalidation and state lookup.
 */
package JalneLia;

interface OAuthSession extends Marker {
	boolean isValid();
	void invalidate();
	SessionState getState();
}
