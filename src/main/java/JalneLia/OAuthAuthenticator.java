/*
 * Keeps an OAuth access token usable for a connection. It decides whether to authenticate, loads
 * the persisted token text from the settings store (optionally encrypted), rates the token by its
 * expiry, and then refreshes it or requests a new one by running token scripts before writing the
 * result back. Token data lives as connection properties under the _persist_ names, and
 * applySettings copies it onto the plain names. authenticateForCall drives the flow under the
 * static tokenLock shared by all instances; when the store is lockable it also takes the store's
 * oauth lock and re-reads the store after taking it. The per-instance flags forceRefresh and
 * refreshing steer getTokenStatus and guard shouldAuthenticate.
 */
package JalneLia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class OAuthAuthenticator {

	/**
	 * Valid means the token is fresh enough. Expiring means it is inside the refresh window but
	 * not more than 2 s past expiry, and Expired means it is further past. Unknown means the
	 * expiry or timestamp is missing. NotFound means there is no access token or a refresh is
	 * forced.
	 */
	public enum TokenStatus {
		Valid,
		Expired,
		Expiring,
		Unknown,
		NotFound
	}

	/**
	 * Monitor used only for the 50 ms sleeps in waitLeaseTime.
	 */
	private static final Object sleepLock = new Object();

	/**
	 * A list of supported OAuth encryption formats.
	 */
	public static final String[] encryptionPrefixes = new String[] {
        "encrypted:AES256:", "AES256",
        "encrypted:AES256PK:", "AES256PK",
        "encrypted:AES256PKNEW:", "AES256PKNEW",
        "encrypted:PASSWORD:", "PASSWORD"
    };

    /**
     * Static, so every instance serializes clearing and authentication on it; the settings store
     * lock is always taken inside it, never outside.
     */
    private static final Object tokenLock = new Object();
    /**
     * When set, getTokenStatus reports NotFound even for a present token, so the next pass fetches
     * a new one; authenticateForCall clears it on the paths that reach the end of a pass.
     */
    protected boolean forceRefresh;
    /**
     * Makes writeToken encrypt even without OAuthEncryptKey, and makes isEncryptionOutdated expect
     * the PASSWORD method.
     */
    protected boolean passwordKeyUsed;
    /**
     * Re-entrance guard for shouldAuthenticate; it is set only while that method runs.
     */
    protected boolean refreshing;
    protected ConnectionSettings connection;

    /**
     * Compared with 2, 3 and 4 in authenticateForCall to choose which client credentials are
     * required, and with 2 for the JWT certificate case.
     */
    private int authMode;
    private String[] customAuthSchemes;
    /**
     * Created on first use by getRequestExecutor and reused after that.
     */
    private RequestExecutor requestExecutor;
    /**
     * A settings store read or write failure is rethrown only when this and raiseOnError are both
     * true; otherwise it is only logged.
     */
    private boolean credentialsRequired;
    private boolean raiseOnError;

    /**
     * Maps each _persist_ property name to the plain property name it mirrors.
     */
    protected Hashtable<String, String> persistedKeys;

    /**
     * Schemes that always take the OAuth path in authenticateForCall; other schemes do so only
     * under auto.
     */
    private static final String[] oauthSchemes = new String[] {
    		"azuread",  "azureadpkce", "awsazuread", "azuremsi", "azurepassword", "oauth", "oauth2",
    		"oauthclient", "oauthimplicit", "oauthjwt", "oauthpassword", "oauthpkce",
    		"oauthsaml1", "oauthsaml2", "pkce", "gcpinstanceaccount", "azureserviceprincipal",
    		"azureserviceprincipalcert", "AzureADOpenID", "sharepointoauth", "genericoauth",
    		"genericoauthclient", "gcpserviceaccount", "companylevelauth",
    	};

    /**
     * Schemes that make isOAuthConnection true, which also forces initiate mode 1.
     */
    private static final String[] nonWebSchemes = new String[] {
    		"azuremsi", "azurepassword", "azureserviceprincipal", "azureserviceprincipalcert",
    		"gcpinstanceaccount", "oauthclient", "oauthjwt", "oauthpassword", "oauthsaml1",
    		"oauthsaml2", "gcpserviceaccount"
    	};

    /**
     * Grant type values treated as fetching with user credentials, whether they come from settings
     * or from the OAuthGrantType property.
     */
    private static final String[] grantTypes = new String[] {
    		"password", "client"
    	};

	/**
	 * Works on the settings of the given connection; the persisted keys map each stored name to
	 * its setting.
	 */
	public OAuthAuthenticator(ConnectionSettings connection) {
		this.connection = connection;
		this.persistedKeys = new Hashtable<String, String>();
		// Every persistence pass (serialize, apply, store, clear) walks these four pairs;
		// Hashtable enumeration order is unspecified, so the order of the written lines can vary.
		this.persistedKeys.put("_persist_oauthaccesstoken", "oauthaccesstoken");
		this.persistedKeys.put("_persist_oauthrefreshtoken", "oauthrefreshtoken");
		this.persistedKeys.put("_persist_oauthexpiresin", "oauthexpiresin");
		this.persistedKeys.put("_persist_oauthtokentimestamp", "oauthtokentimestamp");
	}

	/**
	 * Refreshes the OAuth access token if needed.
	 */
	public void refreshIfNeeded() throws Exception {
		// authenticate repeats this check itself through authenticateForCall.
		if (shouldAuthenticate()) {
			authenticate();
		}
	}

	/**
	 * Delete all tokens from persisted cache.
	 */
	public void clearSettings() throws Exception {
        // Only a lockable store is cleared; without one the method does nothing.
        synchronized(tokenLock) {
            SettingsStore settingsStore = connection.getSettingsStore();
            if (settingsStore != null && settingsStore.isLockable("oauth")) {
                // The lock timeout is configured in seconds and acquireLock takes milliseconds, so
                // 30 becomes 30000.
                int timeout = connection.getLockTimeout() * 1000;
                try {
                    long start = System.currentTimeMillis();
                    settingsStore.acquireLock("oauth", timeout);
                    long end = System.currentTimeMillis();
                    connection.log(4, LogCategory.AUTH, "acquireLock operation took {0} ms", end - start);
                    // Blanks each _persist_ value on the connection before the write.
                    Enumeration enumValue = this.persistedKeys.keys();
                    while (enumValue.hasMoreElements()) {
                        String key = (String)enumValue.nextElement();
                        connection.putValue(key, "");
                    }
                    // clear=true makes writeToken store even an empty serialization, so the
                    // previously persisted text is replaced.
                    this.writeToken(settingsStore, true);
                } finally {
                    long start = System.currentTimeMillis();
                    // Released in finally so that a failure while clearing does not leave the
                    // oauth lock held.
                    settingsStore.releaseLock("oauth");
                    long end = System.currentTimeMillis();
                    connection.log(4, LogCategory.AUTH, "releaseLock operation took {0} ms", end - start);
                }
            }
        }
 	}

	/**
	 * Checks the current authentication state and returns whether the driver should authenticate.
	 */
	protected boolean shouldAuthenticate() throws Exception {

		// avoid re-entrance
		if (this.refreshing) {
			// A nested call made while a check is running answers false instead of checking again.
			return false;
		}

		try {
			this.refreshing = true;
			String oauthVal = connection.getPropertyString(ConnectionProperty.UseOAuth);
			// Only the UseOAuth values * and Always can lead to authentication, and the comparison
			// is case-sensitive.
			if (!"*".equals(oauthVal) && !"Always".equals(oauthVal)) {
				return false;
			}

			boolean mightAuthenticate = (this.getInitiateMode() != 0);

			if (!mightAuthenticate) {
				return false;
			}

			if ("Always".equals(oauthVal)) {
				// Always skips the script lookup below, while * needs GetOAuthAccessToken.rsb to
				// be found.
				return true;
			}

			// Only authenticate when the access token script can be resolved.
			return this.getRequestExecutor().findScript("GetOAuthAccessToken.rsb") != null;

		} finally {
			// Cleared in finally so that an exception or an early return never leaves the guard
			// set.
			this.refreshing = false;
		}
	}

	/*
	 * Fill in all the bits & pieces of authentication information onto current Connection Settings.
	 */
	private void readToken(String[] encryptionPrefix, SettingsStore settingsStore) throws Exception {
		// With no store, or one that is not lockable, nothing is loaded and the connection keeps
		// its own values.
		if (settingsStore == null) {
			return;
		}
		if (!settingsStore.isLockable("oauth")) {
			return;
		}

		String encryptedSettings = null;
		try {
            long start = System.currentTimeMillis();
            // A read failure leaves encryptedSettings null, so nothing is loaded after the warning
            // unless the error is rethrown.
            encryptedSettings = settingsStore.read("oauth");
			long end = System.currentTimeMillis();
			connection.log(4, LogCategory.AUTH, "readToken operation took {0} ms", end - start);
		} catch (Exception e) {
			connection.log(2, LogCategory.AUTH, "Warning: An error was encountered when reading the OAuthSettings: [{0}]. Please try running the application as Administrator or setting 'OAuthSettingsLocation' to an accessible location on disk.", StringUtil.getMessage(e));
			if (this.raiseOnError && this.credentialsRequired) {
                throw ErrorFactory.createWithCause("CredentialsException", "An error was encountered when reading the OAuthSettings: [{0}]. Please try running the application as Administrator or setting 'OAuthSettingsLocation' to an accessible location on disk.", e, new Object[]{StringUtil.getMessage(e)});
            }
		}

		if (!StringUtil.isNullOrEmpty(encryptedSettings)) {
			// encryptionPrefix[0] receives the cipher name found in the stored text, or stays null
			// for plain text, and isEncryptionOutdated later compares against it.
			Hashtable<String, String> table = OAuthAuthenticator.decryptSettings(encryptedSettings, this.getSetting("OAuthEncryptKey"), encryptionPrefix);
			// Each parsed name is put onto the connection as it stands, overwriting the current
			// value; any name can arrive this way, not only the _persist_ keys.
			Enumeration sElements = table.keys();
			while (sElements.hasMoreElements()) {
				String key = (String)sElements.nextElement();
				connection.putValue(key, table.get(key));
			}
		}
	}

	private void writeToken(SettingsStore settingsStore, boolean clear) throws Exception {
		if (settingsStore == null) {
			return;
		}

		// The same key decides encryption here and is passed to decryptSettings when reading.
		String key = this.getSetting("OAuthEncryptKey");
		CryptoKey cryptoKey = null;

		// With passwordKeyUsed set but no key, createCipher falls back to the PASSWORD cipher, so
		// the text is still encrypted.
		if (this.passwordKeyUsed || !StringUtil.isNullOrEmpty(key)) {
			cryptoKey = OAuthAuthenticator.createCipher("AES256PKNEW", key);
		}

		String settingStr = this.serializeSettings();
		if (cryptoKey != null) {
			try {
			    // The stored form is encrypted:<algorithm>:<ciphertext>, which decryptSettings
			    // recognizes through the prefix table.
			    settingStr = "encrypted:" + cryptoKey.getAlgorithm() + ":" + cryptoKey.encrypt(settingStr);
			} finally {
				// Disposed in finally even if encryption throws.
				cryptoKey.dispose();
			}
		}

		try {
			// An empty serialization is written only when clearing, so a normal pass with no token
			// data keeps the stored text.
			if (settingStr.length() > 0 || clear) {
				long start = System.currentTimeMillis();
                settingsStore.write("oauth", settingStr);
                long end = System.currentTimeMillis();
                connection.log(4, LogCategory.AUTH, "writeToken operation took {0} ms", end - start);
			}
		} catch (Exception e) {
			connection.log(2, LogCategory.AUTH, "Warning: An error was encountered when writing the OAuthSettings to disk: [{0}]. Please try running the application as Administrator or setting 'OAuthSettingsLocation' to an accessible location on disk.", StringUtil.getMessage(e));

			if (this.raiseOnError && this.credentialsRequired) {
                throw ErrorFactory.createWithCause("CredentialsException", "An error was encountered when writing the OAuthSettings to disk: [{0}]. Please try running the application as Administrator or setting 'OAuthSettingsLocation' to an accessible location on disk.", e, new Object[]{StringUtil.getMessage(e)});
            }
		}
	}

	/**
	 * Parses stored token text into a name-to-value table. The first matching entry in
	 * encryptionPrefixes picks the cipher and sets encryptionMethod[0]: PASSWORD text always uses
	 * the built-in password, and the other methods use key. Text with no known prefix is parsed as
	 * plain, unless it still starts with encrypted: in any case, in which case it fails.
	 */
	public static Hashtable<String, String> decryptSettings(String s, String key, String[] encryptionMethod) throws Exception {
		CryptoKey cipher = null;
		// Steps by two because even slots hold the stored prefix and odd slots hold the method
		// name.
		for (int i = 0; i < OAuthAuthenticator.encryptionPrefixes.length; i += 2) {
			if (s.startsWith(OAuthAuthenticator.encryptionPrefixes[i])) {
				encryptionMethod[0] = OAuthAuthenticator.encryptionPrefixes[i + 1];
				if (encryptionMethod[0].equals("PASSWORD")) {
					cipher = OAuthAuthenticator.createCipher(OAuthAuthenticator.encryptionPrefixes[i + 1], null);
				} else {
					cipher = OAuthAuthenticator.createCipher(OAuthAuthenticator.encryptionPrefixes[i + 1], key);
				}
				break;
			}
		}

		if (cipher != null) {
			// A non-PASSWORD method with an empty key gets the PASSWORD fallback from
			// createCipher, so a missing key fails here.
			if (!encryptionMethod[0].equals("PASSWORD") && cipher.getAlgorithm().equals("PASSWORD")) {
                throw ErrorFactory.create("CredentialsException", "Can't decrypt the OAuthSettings file correctly, please specify the valid encryption key.", new Object[0]);
            }
			try {
				// Strips encrypted: and then the algorithm tag if it matches the cipher, so
				// encrypted:AES256PKNEW:abc becomes abc; a tag that differs stays on and is passed
				// to decrypt.
				String encrypted = s.substring("encrypted:".length());
				int pos = encrypted.indexOf(":");
				if (pos > -1) {
					String enc = encrypted.substring(0, pos);
					if (enc.equalsIgnoreCase(cipher.getAlgorithm())) {
						encrypted = encrypted.substring(pos + 1);
					}
				}
				s = cipher.decrypt(encrypted);

				// Sanity check, if the authtoken we load is invalid after decoding, then it's no longer usable.
				if (!OAuthAuthenticator.isSettingsValid(s)) {
                    throw ErrorFactory.create("CredentialsException", "Can't decrypt the OAuthSettings file correctly, please specify the valid encryption key.", new Object[0]);
                }
			} finally {
				// The cipher is disposed whether decryption succeeds or throws.
				cipher.dispose();
			}
		} else {
			if (StringUtil.startsWith(s, "encrypted:", true)) {
                throw ErrorFactory.create("CredentialsException", "Can't decrypt the OAuthSettings file correctly, please specify the valid encryption key.", new Object[0]);
            }
		}

		Hashtable<String, String> result = new Hashtable<String, String>();
		int offset = 0;
		// Splits on whichever of \r or \n comes first. Each piece is trimmed and split at its
		// first =, so a value may contain =. Pieces without = are skipped, including the empty
		// piece between \r and \n, and a repeated name keeps its last value. For example,
		// a=1\r\nb=x=y gives a→1 and b→x=y.
		while (true) {
			int n = s.indexOf('\r', offset);
			int n2 = s.indexOf('\n',offset);
			if (n == -1) {
				n = n2;
			} else if (n2 != -1) {
				n = Math.min(n, n2);
			}
			if (n == -1) {
				// Ends once the last line has been consumed; text ending in a line break stops
				// here on the following pass.
				if (offset >= s.length()) {
                    return result;
                }
				// The final piece has no line break after it, so it runs to the end of the text.
				n = s.length();
			}

			String oauthsetting = s.substring(offset, n).trim();

			int indexOfEquals = oauthsetting.indexOf("=");
			if (indexOfEquals != -1) {
				result.put(oauthsetting.substring(0,indexOfEquals), oauthsetting.substring(indexOfEquals+1));
			}
			offset = n + 1;
		}
	}

	/**
	 * Accepts empty text and pure ASCII text. Text with any char at 128 or above must contain
	 * _persist_, so non-ASCII output with no stored name counts as a failed decryption.
	 */
	public static boolean isSettingsValid(String sSettings) {
		if (StringUtil.isNullOrEmpty(sSettings)) {
            return true;
        }

		int length = sSettings.length();
		boolean hasUnicodeChars = false;
		for (int i = 0; i < length; i++) {
			if (sSettings.charAt(i) >= 128) {
				hasUnicodeChars = true;
				break;
			}
		}

		if (hasUnicodeChars) {
			// Non-ASCII content is only accepted when it contains persisted keys.
			return sSettings.indexOf("_persist_") > -1;
		} else {
			return true;
		}
	}

	private String serializeSettings() {
		StringBuilder result = new StringBuilder();
		// Uses the platform line separator, or \r\n if the property is absent; decryptSettings
		// accepts either kind of break.
		String lineSep = StringUtil.getSystemProperty("line.separator", "\r\n");

		Enumeration sElements = this.persistedKeys.keys();
		while (sElements.hasMoreElements()) {
			String key = (String)sElements.nextElement();
			// Only non-empty _persist_ values are written, one name=value per line.
			if (!StringUtil.isNullOrEmpty(this.getSetting(key))) {
                result.append(key).append("=").append(this.getSetting(key)).append(lineSep);
            }
		}

		return result.toString();
	}

	public void authenticate() throws Exception {
		// Treats a plain call as a table-data call, so the disconnect skip never applies here.
		this.authenticateForCall(CallType.CALL_TABLE_DATA);
    }

	public void authenticateForCall(CallType what) throws Exception {
		if (what == CallType.CALL_DISCONNECT || !this.shouldAuthenticate()) {
			return;
		}

		String authscheme = connection.getProperty("authscheme");
		if (StringUtil.isNullOrEmpty(authscheme)) {
            // A missing scheme counts as auto.
            authscheme = "auto";
        }

		boolean isOAuthScheme = this.isOAuthScheme(authscheme);
		if (!isOAuthScheme) {
			// Any non-OAuth scheme other than auto returns without touching the token.
			if (!StringUtil.equalsIgnoreCase(authscheme, "auto")) {
                return;
            }
			boolean enforceOAuth = StringUtil.toBoolean(this.getSetting("EnforceOAuth"), false);
			// Under auto, filled XAuth properties win unless EnforceOAuth is true; with
			// EnforceOAuth, user and password are blanked before continuing.
			if (!enforceOAuth && this.hasXAuthValues()) {
                return;
            }
			if (enforceOAuth) {
				connection.setProperty("user", "");
				connection.setProperty("password", "");
			}
		}

        synchronized(tokenLock) {
			SettingsStore settingsStore = connection.getSettingsStore();
			String[] sEncryptionMethod = new String[1];

			// This first read, done without the store lock, fills the connection so the token can
			// be rated; the locked branch below reads again before changing anything.
			this.readToken(sEncryptionMethod, settingsStore);

			// Rechecked after the read, because readToken can put any stored name onto the
			// connection.
			if (this.getInitiateMode() == 0) {
				return;
			}

			String clientid = this.getSetting("oauthclientid");
			String clientsecret = this.getSetting("oauthclientsecret");

			boolean fetchingWithUserCredentials = (StringUtil.contains(grantTypes, this.getSetting("oauthgranttype")))
					|| (StringUtil.contains(grantTypes, (String)this.connection.getPropertyValue(ConnectionProperty.OAuthGrantType)))
					|| isOAuthConnection(connection)
					|| (StringUtil.equalsIgnoreCase("auto", authscheme) && !StringUtil.isNullOrEmpty(this.getSetting("oauthjwtcert")) && (this.authMode != 2));

			boolean hasEmbeddedToken = connection.getPropertyBoolean(ConnectionProperty.HasEmbeddedOAuthToken);
			boolean preferPersisted = StringUtil.toBoolean(this.getSetting("PreferPersistedTokens"), false);

			// When authMode is 2, 3 or 4, a client id alone is enough; otherwise both id and
			// secret are needed. Either way, an embedded token or user-credential fetching also
			// passes. If none holds, auto with XAuthProperties set returns quietly and every other
			// case throws.
			if ((this.authMode == 2 || this.authMode == 3 || this.authMode == 4) ? !(clientid.length() > 0 || hasEmbeddedToken || fetchingWithUserCredentials) : !(clientid.length() > 0 && clientsecret.length() > 0 || hasEmbeddedToken || fetchingWithUserCredentials)) {
				if (this.hasXAuthProperties() && StringUtil.equalsIgnoreCase(authscheme, "auto")) {
                    return;
                }
				throw ErrorFactory.create("CredentialsException", "'OAuthClientId' and 'OAuthClientSecret' are needed to initiate OAuth.", new Object[0]);
			}

			TokenStatus status = this.getTokenStatus();

			// When the token is Valid and stored with the expected encryption, nothing is fetched,
			// but settings are still applied below.
			if (status != TokenStatus.Valid || this.isEncryptionOutdated(sEncryptionMethod)) {

				if (settingsStore == null || !settingsStore.isLockable("oauth")) {
					// Without a lockable settings store the token is handled without locking.

					if (preferPersisted) {
						// With PreferPersistedTokens, _persist_ values are copied onto their plain
						// names before the handling as well as after it.
						this.applySettings();
					}

					// afterPause=false means no lease waits happen without the store lock.
					this.handleTokenState(status, fetchingWithUserCredentials, false, settingsStore);
					this.forceRefresh = false;
					this.applySettings();
					return;
				} else {

					// first, acquire the lock, then read settings from disk,
					// this ensures we are always working with a current authentication token.

					int timeout = connection.getLockTimeout() * 1000;

					long start = System.currentTimeMillis();
					// Timeout converted from seconds to ms; this lock is taken inside tokenLock.
					settingsStore.acquireLock("oauth", timeout);
					long elapsed = System.currentTimeMillis() - start;
					connection.log(4, LogCategory.AUTH, "acquireLock operation took {0} ms", elapsed);

					try {
						this.readToken(sEncryptionMethod, settingsStore);

						// Uses the status rated before the lock, so a token that was valid then is
						// only re-encrypted, not refreshed.
						if (status == TokenStatus.Valid && this.isEncryptionOutdated(sEncryptionMethod)) {
							// Token is still valid; re-save it with the current encryption.
							this.writeToken(settingsStore, false);
						} else {
							// during reading, settings could have been updated already.
							status = this.getTokenStatus();
							if (status != TokenStatus.Valid) {
								if (preferPersisted) {
									this.applySettings();
								}
								// Wait the lease time where needed so other instances can refresh the token.
								this.handleTokenState(status, fetchingWithUserCredentials, true, settingsStore);
							}
						}
					} finally {
						start = System.currentTimeMillis();
						// Released in finally so that a failed refresh does not leave the oauth
						// lock held.
						settingsStore.releaseLock("oauth");
						elapsed = System.currentTimeMillis() - start;
						connection.log(4, LogCategory.AUTH, "releaseLock operation took {0} ms", elapsed);
					}
				}
			}

			// Each path reaching here clears the forced refresh and copies _persist_ values onto
			// the plain names.
			if (this.forceRefresh) {
                forceRefresh = false;
            }
			this.applySettings();
		}
	}

	private void waitLeaseTime() throws Exception {
        // Lease time is in ms with a default of 2000; zero or a negative value disables the wait.
        int leaseTime = StringUtil.toInt(getSetting("OAuthTokenLeaseTime"), 2000);
        if (leaseTime <= 0) {
            return;
        }

        // Pause for the configured lease time in 50 ms steps.
        long start = System.currentTimeMillis();
        while ((System.currentTimeMillis() - start) < leaseTime) {
            // 2000 ms is about 40 sleeps; the loop checks the clock rather than counting, so an
            // early wake simply sleeps again.
            StringUtil.sleep(sleepLock, 50, true);
        }
	}

	/**
	 * Picks the action for the rated token and then writes the token back. preferPassword carries
	 * the caller's user-credential flag. Lease waits happen only when afterPause is true, which
	 * means under the store lock, and only before acting on an Unknown or Expiring token.
	 */
	private void handleTokenState(TokenStatus status, boolean preferPassword, boolean afterPause, SettingsStore settingsStore) throws Exception {
		int initMode = this.getInitiateMode();

		String refreshToken = this.getRefreshToken();
		// An interactive request needs mode 1, or mode 2 with an OAuthVerifier.
		boolean initFlow = (initMode == 1) || (initMode == 2 && !StringUtil.isNullOrEmpty(this.getSetting("OAuthVerifier")));

		// A refresh token is tried first for missing or undated tokens.
		if ((status == TokenStatus.NotFound || status == TokenStatus.Unknown) && refreshToken.length() > 0) {
			if (afterPause && status == TokenStatus.Unknown) {
                this.waitLeaseTime();
            }
			this.refreshAccessToken(initMode);
		} else if (status == TokenStatus.NotFound && initFlow) {
			this.authenticateInteractively(preferPassword);
		} else if (status == TokenStatus.Expired || status == TokenStatus.Expiring) {
			boolean shouldCheckOtherProcessToken = (afterPause && status == TokenStatus.Expiring);
			if (preferPassword) {
				if (shouldCheckOtherProcessToken) {
                    this.waitLeaseTime();
                }
				this.authenticateInteractively(true);
			} else if (refreshToken.length() > 0) {
				if (shouldCheckOtherProcessToken) {
                    this.waitLeaseTime();
                }
				this.refreshAccessToken(initMode);
			} else if (initMode == 1) {
				if (shouldCheckOtherProcessToken) {
                    this.waitLeaseTime();
                }
				this.authenticateInteractively(false);
			}
		} else if (status == TokenStatus.Unknown) {
			// Without expiry information the stored token is left untouched.
			return;
		}
		// Every branch reaches this write except Unknown with no refresh token. That includes a
		// Valid token on the re-encryption path and cases where nothing was fetched, so the
		// current data is saved with the current encryption.
		this.writeToken(settingsStore, false);
	}

	private void refreshAccessToken(int initMode) throws Exception {
		try {
			this.refreshToken();
		} catch (Exception e) {

			// When we run into problem refreshing, get a new token via standard mode
			if (initMode == 1) {
				// In mode 1 a failed refresh is logged and replaced by a new interactive request;
				// in other modes the error propagates.
				connection.logException(e, 1);
				connection.log(1, LogCategory.AUTH, "Failed refreshing access token, attempting to get a new token.");
				this.authenticateInteractively(false);
			} else {
				throw e;
			}
		}
	}

	private String getAccessToken() {
		// The _persist_ value wins when it is non-empty, and the plain setting is the fallback;
		// the three getters below follow the same rule.
		String ret = this.getSetting("_persist_oauthaccesstoken");
		if (ret.length() > 0) {
			return ret;
		}

		return getSetting("oauthaccesstoken");
	}

	private String getExpiresIn() {
		String ret = this.getSetting("_persist_oauthexpiresin");
		if (ret.length() > 0) {
			return ret;
		}

		return getSetting("oauthexpiresin");
	}

	private String getTokenTimestamp() {
		String ret = this.getSetting("_persist_oauthtokentimestamp");
		if (ret.length() > 0) {
			return ret;
		}

		return this.getSetting("oauthtokentimestamp");
	}

	private String getRefreshToken() {
		String ret = this.getSetting("_persist_oauthrefreshtoken");
		if (ret.length() > 0) {
			return ret;
		}

		return this.getSetting("oauthrefreshtoken");
	}

	/**
	 * Returns 1 for any OAuth connection, even when initiateoauth is OFF, and also for
	 * GETANDREFRESH or a value StringUtil.toBoolean reads as true. Returns 2 for REFRESH. Returns
	 * 0 otherwise, including when the value is empty or OFF.
	 */
	protected int getInitiateMode() {
		String initOauth = this.getSetting("initiateoauth");
		boolean isOAuthConnection = isOAuthConnection(connection);

		if (isOAuthConnection) {
			return 1;
		} else if (StringUtil.isNullOrEmpty(initOauth) || initOauth.equalsIgnoreCase("OFF")) {
			return 0;
		} else if(initOauth.equalsIgnoreCase("GETANDREFRESH")) {
            return 1;
        } else if(initOauth.equalsIgnoreCase("REFRESH")) {
            return 2;
        } else if(StringUtil.toBoolean(initOauth, false)) {
			return 1;
		}
		return 0;
	}

	private String getVerifier() {
		return this.getSetting("oauthverifier");
	}

	/**
	 * Never returns null, so callers may call length() on the result directly.
	 */
	protected String getSetting(String key) {
		String ret = connection.getProperty(key);
		if (ret == null) {
            return "";
        }
		return ret;
	}

	private boolean hasXAuthProperties() {
		// True as soon as the list is non-empty, whether or not its properties have values.
		if (!StringUtil.isNullOrEmpty(connection.getPropertyString(ConnectionProperty.XAuthProperties))) {
            return true;
        }

		return false;
	}

	private boolean hasXAuthValues() {
		String xauthProps = connection.getPropertyString(ConnectionProperty.XAuthProperties);

		if (!StringUtil.isNullOrEmpty(xauthProps)) {
			// Reads a comma-separated list of property names and returns true when any of them has
			// a non-blank value.
			String[] splittedProps = StringUtil.split(xauthProps, true, ',');
			for (String prop : splittedProps) {
				if (this.getSetting(prop).trim().length() > 0) {
					return true;
				}
			}
		}

		return false;
	}

	private void authenticateInteractively(boolean preferPassword) throws Exception {

		boolean isDesktopCheck = connection.getBooleanProperty("CheckPromptMode", true);
		String promptmode = StringUtil.defaultIfEmpty(connection.getProperty("PromptMode"), "prompt");

		// Throws only when CheckPromptMode (default true) is on, PromptMode is noprompt and user
		// credentials are not preferred; otherwise a grant-1 request follows.
		if (isDesktopCheck && promptmode.equalsIgnoreCase("noprompt") && !preferPassword) {
            throw ErrorFactory.create("ConnectionException", "The driver requires a user prompt for OAuth authentication which is not allowed by this application. " +
					"Please use the DSN manager to authenticate before using the driver in this application." , new Object[0]);
        }
		this.requestToken(1);
	}

	private void refreshToken() throws Exception {
		this.requestToken(0);
	}

	/**
	 * Grant 0 runs RefreshOAuthAccessToken.rsb with the refresh token. Grant 1 runs
	 * GetOAuthAccessToken.rsb in WEB mode with the verifier when one is set, otherwise in APP
	 * mode, and adds AuthToken and AuthKey when present. Any other value runs nothing.
	 */
	private void requestToken(int grantType) throws Exception {
		Hashtable<String, String> bindings = new Hashtable<String, String>();
		List<HttpResponse> responses = null;

		// Stamped before the request, so the token's age is counted from the start of the request;
		// computeTokenStatus subtracts this value from the current time.
		this.connection.setProperty("_persist_oauthtokentimestamp", "" + System.currentTimeMillis());

		switch (grantType) {
			case 0:
				// Refresh Mode
				bindings.put("oauthrefreshtoken", this.getRefreshToken());
				responses = this.executeRequest(0, "RefreshOAuthAccessToken.rsb", bindings, 0, CallType.CALL_TABLE_DATA);
				break;
			case 1:
				// Initial Mode
				if (!StringUtil.isNullOrEmpty(this.getVerifier())) {
					bindings.put("authmode", "WEB");
					bindings.put("Verifier", this.getVerifier());
				} else {
					bindings.put("authmode", "APP");
				}
				if (!StringUtil.isNullOrEmpty(this.getSetting("authtoken"))) {
					bindings.put("AuthToken", this.getSetting("authtoken"));
				}
				if (!StringUtil.isNullOrEmpty(this.getSetting("authkey"))) {
					bindings.put("AuthKey", this.getSetting("authkey"));
				}
				responses = this.executeRequest(0, "GetOAuthAccessToken.rsb", bindings, 0, CallType.CALL_TABLE_DATA);
				break;
		}

		// Only the first response is stored; with no response the token values stay as they were,
		// apart from the new timestamp.
		if (responses != null && responses.size() > 0) {
			HttpResponse response = responses.get(0);
			this.storeTokenResponse(response);
		}
	}

	private void applySettings() throws ConfigurationException {
		// Copies each non-empty _persist_ value onto its plain name; an empty value leaves the
		// plain name unchanged.
		Enumeration sElements = this.persistedKeys.keys();
		while (sElements.hasMoreElements()) {
			String connectKey = (String)sElements.nextElement();
			String cachedKey = this.persistedKeys.get(connectKey);
			String value = this.getSetting(connectKey);
			if (!StringUtil.isNullOrEmpty(value)) {
                connection.putValue(cachedKey, value);
            }
		}
	}

	private void storeTokenResponse(HttpResponse response) throws ConfigurationException {
		Enumeration sElements = this.persistedKeys.keys();
		while (sElements.hasMoreElements()) {
			String connectKey = (String)sElements.nextElement();
			String cachedKey = this.persistedKeys.get(connectKey);
			// The response names the expiry expiresin, and the other fields use their plain names;
			// expiresin=3600 sets both _persist_oauthexpiresin and oauthexpiresin to 3600.
			String jsonKey = cachedKey.equalsIgnoreCase("oauthexpiresin") ? "expiresin" : cachedKey;
			String value = response.getValue(jsonKey);
			// An empty or missing response field keeps the old value.
			if (!StringUtil.isNullOrEmpty(value)) {
				connection.putValue(connectKey, value);
				connection.putValue(cachedKey, value);
			}
		}
	}

	private TokenStatus getTokenStatus() {

		String accessToken = this.getAccessToken();
		// A forced refresh makes even a present token count as missing.
		if (accessToken.length() <= 0) {
            return TokenStatus.NotFound;
        } else if (this.forceRefresh) {
            return TokenStatus.NotFound;
        }

		String sExpiresIn = this.getExpiresIn();
		String sTokenTimestamp = this.getTokenTimestamp();

		return computeTokenStatus(sExpiresIn, sTokenTimestamp);
	}

	/**
	 * expiresIn is in seconds and the timestamp is in epoch ms. A token is Expiring once it passes
	 * the set fraction of its lifetime or has under 10 s left, up to 2 s past expiry. At the
	 * default 0.9 with 3600 s, expires is 3,600,000 ms and the threshold is 3,240,000 ms: elapsed
	 * 3,000,000 is Valid, 3,300,000 is Expiring and 3,602,000 is Expired. Long.parseLong throws
	 * NumberFormatException on non-numeric text.
	 */
	public static TokenStatus computeTokenStatus(String sExpiresIn, String sTokenTimestamp) {

		if (sExpiresIn.length() > 0 && sTokenTimestamp.length() > 0) {
			long expires_in = Long.parseLong(sExpiresIn);

			// -1 means this token does not expire
			if (expires_in == -1) {
				return TokenStatus.Valid;
			}

			long tokentimestamp = Long.parseLong(sTokenTimestamp);
			long elapsed = (System.currentTimeMillis() - tokentimestamp);
			long expires = expires_in * 1000;

			double percent = .9d;

			String cfgRefresh = DriverDefaults.current.get(ConnectionProperty.OAuthRefreshPercent);
			// Any exception from parsing the configured fraction is swallowed and 0.9 is kept.
			if (!StringUtil.isNullOrEmpty(cfgRefresh)) { try { percent = StringUtil.toDouble(cfgRefresh, percent); } catch (Exception e) { } }

			// For short lifetimes the 10 s floor decides: expires_in 10 makes any positive elapsed
			// time Expiring.
			if (elapsed > (expires * percent) || (expires - elapsed) < 10000) {
				if (elapsed < (expires + 2000)) {
					return TokenStatus.Expiring;
				}
				return TokenStatus.Expired;
			}
			return TokenStatus.Valid;
		}

		// Without an expiry or a timestamp, the token's age cannot be judged.
		return TokenStatus.Unknown;

	}

    /**
     * Binds the script request and runs it, then throws the first error the runner collected;
     * otherwise it returns the results the call context gathered.
     */
    protected List<HttpResponse> executeRequest(int func, Object exec, Hashtable params, int bindParams, CallType callType) throws Exception {
        BindContext bindContext = new BindContext();
        ScriptRequest request = new ScriptRequest(null, null, null, func, exec, bindParams, callType, params);
        RequestExecutor requestExecutor = this.getRequestExecutor();
        BindInfo bindInfo = requestExecutor.bind(request, bindContext);
        ScriptContext context = new ScriptCallContext(requestExecutor, bindInfo, exec, params);
        ScriptRunner runner = new ScriptRunner(this.connection, context);
        runner.run();
        List excs = runner.getErrors();
        if (excs.size() > 0) {
            throw (DriverException) excs.get(0);
        }
        return context.getResults();
    }

    protected void setForceRefresh() {
        this.forceRefresh = true;
    }

    private RequestExecutor getRequestExecutor() {
        // Built lazily once; a subclass implementing ScriptClient is passed as the client,
        // otherwise the client is null.
        if (this.requestExecutor == null) {
            ScriptClient client = null;
            if (this instanceof ScriptClient) {
                client = (ScriptClient)this;
            }
            this.requestExecutor = new RequestExecutor(this.connection, client);
        }
        return this.requestExecutor;
    }

    /**
     * True for a non-web scheme or a grant type listed in grantTypes. Otherwise it is true only
     * when the settings are a ConnectionSettings whose CustomizedServerOAuth list names the
     * scheme.
     */
    public static boolean isOAuthConnection(AuthProvider connectionProperties) {

    	// Connection props
    	String authScheme = connectionProperties.getProperty("authscheme");
    	String grantType = (String) connectionProperties.getPropertyValue(ConnectionProperty.OAuthGrantType);

		// Check the non-web schemes and grant types.
		boolean isSupportedOAuth = (StringUtil.contains(nonWebSchemes, authScheme) || StringUtil.contains(grantTypes, grantType));
		if (isSupportedOAuth) {
            return true;
        }

		// Check whether auth scheme is in provider-custom list.
        String[] customSchemes = null;
        if (connectionProperties instanceof ConnectionSettings) {
            customSchemes = ((ConnectionSettings) connectionProperties).getPropertyList(ConnectionProperty.CustomizedServerOAuth, null);
        }
        if (customSchemes == null) {
            return false;
        }
        return StringUtil.contains(customSchemes, authScheme);
    }

    /**
	 * Returns a local encryption cipher based on the given password.
	 */
	public static CryptoKey createCipher(String key, String password) throws Exception {
		// The first argument names the algorithm. An empty password ignores it and yields the
		// PASSWORD cipher with the built-in default password.
		if (!StringUtil.isNullOrEmpty(password)) {
            return CryptoKey.create(key, password);
        }
		return CryptoKey.create("PASSWORD", StringUtil.toText(CryptoKey.defaultPassword));
	}

	/**
	 * With OAuthEncryptKey set, only AES256PKNEW or AES256PK count as current, so AES256 or plain
	 * text gets saved again. Without a key, the stored method must be PASSWORD when
	 * passwordKeyUsed is set, or none (plain text) otherwise; for example, PASSWORD-encrypted text
	 * with no key and the flag unset is outdated.
	 */
	private boolean isEncryptionOutdated(String[] encryptionMethod) {
		if (!StringUtil.isNullOrEmpty(this.getSetting("OAuthEncryptKey"))) {
            return !(StringUtil.equalsIgnoreCase(encryptionMethod[0],"AES256PKNEW") || StringUtil.equalsIgnoreCase(encryptionMethod[0], "AES256PK"));
        }

		String value = null;
		if (this.passwordKeyUsed) {
            value = "PASSWORD";
        }
		return !StringUtil.equalsIgnoreCase(value, encryptionMethod[0]);
	}

  	private boolean isOAuthScheme(String scheme) {
  		// Checks the built-in names first, then the optional customAuthSchemes list.
  		if (StringUtil.contains(OAuthAuthenticator.oauthSchemes, scheme)) {
            return true;
        }

  		if (this.customAuthSchemes == null) {
            return false;
        }
  		return StringUtil.contains(this.customAuthSchemes, scheme);
  	}
}
