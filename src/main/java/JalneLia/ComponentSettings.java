/*
 * Holds the settings shared by a component: per-instance connection flags, the active state, a
 * synchronization lock, a first-error slot and a charset mode kept in a StateHolder, along with
 * process-wide static constants and security switches. Static blocks run in order, first filling
 * the line-break byte arrays and separators and then detecting a Dalvik VM, which decides the
 * default of usePlatformSecurityApi. processProperty turns an option string into a ConfigItem, and
 * applyProperty either returns the current value of a named setting or changes it. Errors recorded
 * under syncLock are later thrown once by throwPendingErrors, which clears them as it goes.
 */
package JalneLia;

import java.io.File;
import java.security.Security;
import java.util.Locale;

public class ComponentSettings {

	public boolean initializing = false;
	
	// The state holder
	protected StateHolder stateHolder;
	
    // The first recorded error.
    protected CoderException pendingError = null;
    
    // An error thrown after the pending error.
    protected CoderException deferredError = null;

    protected String statusMessage = "";

    protected String description = "";
    protected boolean active = false;
        
    // This object is used for all synchronization
    protected Object syncLock = null;

    // The connection flags
    protected int flags = 0;

    /**
     * Written only by the static block below, before any caller can read it through isDalvik.
     */
    static private boolean dalvikPlatform = false;

    public static final byte[] EMPTY_BYTES = new byte[0];

    public static final char[] EMPTY_CHARS = new char[0];

    public static final String LINE_SEPARATOR;

    public static final byte[] LINE_SEPARATOR_BYTES;

    public static final byte[] CR_BYTES = new byte[1];

    public static final byte[] LF_BYTES = new byte[1];

    public static final byte[] CRLF_BYTES = new byte[2];

    public static final byte[] DOUBLE_CRLF_BYTES = new byte[4];

    static
    {
        CR_BYTES[0] = '\r';

        LF_BYTES[0] = '\n';

        CRLF_BYTES[0] = '\r';
        CRLF_BYTES[1] = '\n';

        DOUBLE_CRLF_BYTES[0] = '\r';
        DOUBLE_CRLF_BYTES[1] = '\n';
        DOUBLE_CRLF_BYTES[2] = '\r';
        DOUBLE_CRLF_BYTES[3] = '\n';

        // Falls back to CRLF when the line.separator property is absent.
        LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");

        LINE_SEPARATOR_BYTES = EncodingUtil.toBytes(LINE_SEPARATOR);
    }

    public static final String FILE_SEPARATOR;

    static
    {
        FILE_SEPARATOR = File.separator;
    }

    /**
     * Static, so it is shared by every instance; the false given here is replaced by the platform
     * check in the static block below.
     */
    public static boolean usePlatformSecurityApi = false;

    public static boolean useFipsCompliantApi = false;

    /**
     * These three static settings are read and changed only through applyProperty, under the names
     * AllowWeakAlgorithms, AllowWeakKeyLengths and RNGAlgorithm.
     */
    protected static boolean allowWeakAlgorithms = true;
    
    protected static boolean allowWeakKeyLengths = true;
    
    protected static int rngAlgorithm = 1;

    static
    {
    	String platform = System.getProperty("java.vm.name");
    	
    	// The platform security API is turned on everywhere except a Dalvik VM.
    	if ( (platform != null) && platform.equalsIgnoreCase("Dalvik") )
    	{
    		dalvikPlatform = true;
    		usePlatformSecurityApi = false;
    	}
    	else
    	{
    		usePlatformSecurityApi = true;
    	}
    }

    public static boolean isDalvik()
    {
        return dalvikPlatform;
    }

    public static void setPlatformSecurityApi(boolean value)
    {
        // Only enabling is checked: on Dalvik, true throws code 702 and leaves the setting
        // unchanged, while false is always accepted.
        if ( value )
        {
            String errorMsg = "The 'UsePlatformSecurityAPI' functionality is unavailable in current platform.";

            if ( isDalvik() )
                throw new CoderException(702, errorMsg);
        }

        usePlatformSecurityApi = value;
    }

    // Set the status of a binary connection flag
    public void setFlagOne(boolean newValue)
    {
        // Changes only bit 1 and leaves the other bits, such as the FIPS bit 0x40000000, as they
        // are.
        if (newValue)
            flags = flags | 1;
        else
            flags = flags & ~1;
    }

    // Set the connection flags
    public void setFlags(int newValue)
    {
        // Replaces the whole mask, including the FIPS bit set by applyProperty.
        flags = newValue;
    }

    public boolean isConfigured()
    {
       // True when any flag bit is set, or when the platform API is turned off on a VM other than
       // Dalvik; with flags 0 and the platform API on it is false.
       return ((flags != 0) || (!usePlatformSecurityApi && !isDalvik()));
    }

    public String getStatusMessage()
    {
        return statusMessage;
    }

    // Protected constructor
    protected ComponentSettings(Object lock)
    {
        // The state holder must exist before setCharsetMode below writes to it; a null lock makes
        // setSyncLock throw code 202, so construction fails.
        stateHolder = new StateHolder(false);

    	setSyncLock(lock);
    	
    	setCharsetMode(detectJapaneseLocale());
    }

    // Return the state holder
    public StateHolder getStateHolder()
    {
        return stateHolder;
    }

    // Switch the connection between active and inactive
    public void toggleActive()
    {
        // Notifies with the new state; the state changes even if the handler throws.
        try
        {
            // The handler receives the state about to take effect; the flip in finally happens
            // even when the handler throws.
            onActiveChanged(!active);
        }
        finally
        {
            active = !active;
        }
    }

    // An overridable event
    public void onActiveChanged(boolean newValue)
    {
    }

    public Object getSyncLock() {
		return syncLock;
	}
	
    public void setSyncLock(final Object syncLock)
    {
        // recordException and throwPendingErrors synchronize on this object, so it must not be
        // null.
        if ( syncLock == null )
        	throw new CoderException(202, "Synchronization object cannot be null.");
    	
        this.syncLock = syncLock;
    }

    // Returns 1 for a Japanese default locale, otherwise 0
    protected int detectJapaneseLocale()
    {
        Locale locale = Locale.getDefault();

        // Only the exact locales ja_JP and ja give 1; a Japanese locale with a variant or script
        // gives 0.
        if ( locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE) )
        	return 1;
        else
        	return 0;
    }
    
    public void applyOption(boolean enabled) throws CoderException
    {
    }
    
    public boolean supportsBatch()
    {
        return false;
    }

    // Set the character mode
    public void setCharsetMode(int value)
    {
        stateHolder.setCharsetMode(value);
    }

    // Return the character mode
    public int getCharsetMode()
    {
        return stateHolder.getCharsetMode();
    }
    
    public void setEncoding(String value)
    {
        stateHolder.setEncoding(value);
    }
    
    public String getEncoding()
    {
        return stateHolder.getEncoding();
    }

    public void recordException(Exception ex)
    {
        // A null argument clears only pendingError and leaves deferredError in place; any error
        // other than a CoderException is wrapped, and later errors are dropped while one is
        // pending.
        synchronized ( syncLock )
        {
            // Clear the current error
            if ( ex == null )
            {
                pendingError = null;
            }
            else
            {
                // Save only the first error
                if ( pendingError == null )
                    pendingError = ( ex instanceof CoderException ) ?
                    	(CoderException)ex : new CoderException(ex);
            }
        }
    }

    protected CoderException getPendingError()
    {
        return pendingError;
    }

    protected void throwPendingErrors() throws CoderException
    {
        synchronized ( syncLock )
        {
            // Each slot is cleared in finally before the throw propagates. When a pending error is
            // thrown, the deferred error is not reached and stays for the next call.
            if ( pendingError != null )
            {
                try
                {
                    throw pendingError;
                }
                finally
                {
                	pendingError = null;
                }
            }

            if ( deferredError != null )
            {
                try
                {
                    throw deferredError;
                }
                finally
                {
                	deferredError = null;
                }
            }
        }
    }
    
    protected String applyProperty(ConfigItem ci) throws CoderException
    {
        // Each known name either returns the current value as text when queried or applies the new
        // value and returns an empty string; unknown names throw code 202.
        if ( ci.nameIs("UsePlatformSecurityAPI") )
        {
            if ( ci.isQuery() )
                return usePlatformSecurityApi + "";
            else
                setPlatformSecurityApi(ci.getBooleanValue());
        }
        else if ( ci.nameIs("UseInternalSecurityAPI") || ci.nameIs("UseManagedSecurityAPI") )
        {
            // These two names are inverse views of usePlatformSecurityApi, so setting true turns
            // the platform API off.
            if ( ci.isQuery() )
                return !usePlatformSecurityApi + "";
            else
                setPlatformSecurityApi(!ci.getBooleanValue());
        }
        else if ( ci.nameIs("UseFIPSCompliantAPI") )
        {
            if ( ci.isQuery() )
                return useFipsCompliantApi + "";
            else
            {
            	if (ci.getBooleanValue())
            	{
            	    // Enabling needs the BCFIPS provider to be registered and
            	    // CryptoServicesRegistrar.isInApprovedOnlyMode to return true through
            	    // reflection. CoderException is thrown here without being declared, so it is
            	    // unchecked, and the not-approved error below is itself caught and rethrown as
            	    // code 702 with its message appended. A missing class or method ends the same
            	    // way.
            	    if (Security.getProvider("BCFIPS") == null)
                        throw new CoderException("The required FIPS security provider 'BCFIPS' could not be found.");

            	    try
                    {
                        Class registrar = Class.forName("org.bouncycastle.crypto.CryptoServicesRegistrar");
                        java.lang.reflect.Method method = registrar.getDeclaredMethod("isInApprovedOnlyMode");
                        boolean onlyApproved = (boolean) method.invoke(registrar);
                        
                        if (!onlyApproved)
                            throw new CoderException("The FIPS security provider 'BCFIPS' is not configured to " + 
                                    "operate in FIPS only mode. The Java system property 'org.bouncycastle.fips.approved_only' " +
                                    "must be set to 'true' to enforce FIPS approved only mode.");
                    }
            	    catch (Exception e)
            	    {
                        throw new CoderException(702, "Verification of FIPS only mode for the 'BCFIPS' " + 
                                "security provider failed: " + e.getMessage());
            	    }
            	    
            	    // The bit, the static flag and the FIPS mode of CryptoProviders change only
            	    // after every check has passed; disabling is never checked.
            	    flags |= 0x40000000;
            	}
            	else
            	{
            	    flags &= ~0x40000000;	
            	}
            	
                useFipsCompliantApi = ci.getBooleanValue();
                
                CryptoProviders.setFipsMode(useFipsCompliantApi);
            }
        }
        else if ( ci.nameIs("CryptoProvider") )
        {
            if ( ci.isQuery() )
                return CryptoProviders.getProvider().getName();
            else
                CryptoProviders.setProvider(ci.getValue());
        }
        else if ( ci.nameIs("charset") || ci.nameIs("encoding") )
        {
            // Both names read and write the same encoding held by the state holder.
            if ( ci.isQuery() )
                return getEncoding();
            else
                setEncoding(ci.getStringValue());
        }
        else if ( ci.nameIs("charsetmode") )
        {
            if ( ci.isQuery() )
                return getCharsetMode() + "";
            else
                setCharsetMode(ci.getIntValue());
        }
        else if (ci.nameIs("AllowWeakAlgorithms"))
        {
            if (ci.isQuery())
                return allowWeakAlgorithms + "";
            else
                allowWeakAlgorithms = ci.getBooleanValue();
        }
        else if (ci.nameIs("AllowWeakKeyLengths"))
        {
            if (ci.isQuery())
                return allowWeakKeyLengths + "";
            else
                allowWeakKeyLengths = ci.getBooleanValue();
        }
        else if (ci.nameIs("RNGAlgorithm"))
        {
            if (ci.isQuery())
                return rngAlgorithm + "";
            else
                rngAlgorithm = ci.getIntValue();
        }
        else
            throw new CoderException(202, "Unknown config property name \"" + ci.getName() + "\".");
        
        return "";
    }
    
    // This is the entry point for config property changes.
    public String processProperty(String option) throws CoderException
    {
    	// Entry point for every setting: the option text is parsed into a ConfigItem and
    	// dispatched by name.
    	return applyProperty(new ConfigItem(option));
    }

    public void reportResult(CoderException ex)
    {
        // A null error is reported as code 0 with the message OK.
        if ( ex != null )
            onStatus(ex.getCode(), ex.getMessage());
        else
            onStatus(0, "OK");
    }

    public void onStatus(final int code, final String msg)
    {
    }
    
    public int getStringLength(final String value)
    {
    	return value.length();
    }
    
    public int compareStrings(final String s1, final String s2)
    {
        return s1.compareTo(s2);
    }
    
    public int compareStringsIgnoreCase(final String s1, final String s2)
    {
    	// Lower-cases with the default locale before the ordinal compare.
    	return compareStrings(s1.toLowerCase(), s2.toLowerCase());
    }
    
    public int compareStringsLimited(final String s1, final String s2, final int length)
    {
    	// Each string is cut to at most length characters first, so abcdef and abcxyz with length
    	// 3 compare as abc and abc and give 0.
    	int len1 = Math.min(s1.length(), length);
    	int len2 = Math.min(s2.length(), length);
    	
    	return compareStrings(EncodingUtil.substring(s1, 0, len1), EncodingUtil.substring(s2, 0, len2));
    }
    
    public int parseLeadingInt(final String str)
    {
    	if ( (str == null) || (str.length() == 0) )
    		return 0;
    	
    	int start = 0;
    	int end = 0;
    	
    	// A leading sign is skipped for the digit scan; only a minus is put back into the parsed
    	// text, so -42abc gives -42 and +7x gives 7.
    	if ('-' == str.charAt(0))
    		start++;
    	else if ('+' == str.charAt(0))
    		start++;
    	
    	end = start;
    	
    	while ( (end < str.length()) && (str.charAt(end) >= '0') && (str.charAt(end) <= '9') )
    		end++;

    	try
    	{
    		if ('-' == str.charAt(0))
    			start--;
    		
    		// No digits (as in abc) or a value out of int range makes parseInt throw, and the
    		// result is 0.
    		return Integer.parseInt(EncodingUtil.substring(str, start, end));
    	}
    	catch (Exception ex) 
    	{
    		return 0;
    	}
    }

    public long parseLeadingLong(final String str)
    {
    	if ( (str == null) || (str.length() == 0) )
    		return 0L;
    	
    	int start = 0;
    	int end = 0;
    	
    	if ('-' == str.charAt(0))
    		start++;
    	else if ('+' == str.charAt(0))
    		start++;
    	
    	end = start;
    	
    	while ( (end < str.length()) && (str.charAt(end) >= '0') && (str.charAt(end) <= '9') )
    		end++;

    	try
    	{
    		// Same scan as parseLeadingInt; text with no digits or out of long range gives 0L.
    		if ('-' == str.charAt(0))
    			start--;
    		
    		return Long.parseLong(EncodingUtil.substring(str, start, end));
    	}
    	catch (Exception ex) 
    	{
    		return 0L;
    	}
    }  
}
