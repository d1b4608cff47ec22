/*
 * Static, process-wide metadata for the driver. It holds identification strings assigned in a
 * static initializer, and two fixed lists of connection property names: one for password-like
 * properties and one for key or certificate material. It also builds a supported-action string and
 * a comparison-operator array on first call, and `getBuildInfo` answers keyed lookups. Callers
 * read the public static fields directly or go through the static getters; nothing here needs an
 * instance or an order of calls.
 */
package JalneLia;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DriverInfo {
	public static String productName;
	public static String packageName;
	public static String copyrightOwner;
	public static String rightsNotice;
	public static String buildNumber;
	public static String helpUrl;
	public static String productCode;
	public static String website;
	public static String urlPrefix;
	public static String jarName;
	static {
		  // Assigned in the static initializer, so these fields are already set before any static
		  // method of the class can run.
		  productName = "Cassandra";
		  packageName = "cdata.jdbc.cassandra";
		  productCode = "RCRJV";
		  buildNumber = "8749";
		  helpUrl = "https://docs.acme.example/help/RCJ/jdbc/default.htm";
		  copyrightOwner = "Acme Corp.";
		  website = "www.acme.example";
		  rightsNotice = "All rights reserved.";
		  urlPrefix = "jdbc:cassandra:";
		  jarName = "cdata.jdbc.cassandra.jar";
	}


	 public static String[] schemaSuffixes = new String[] {"_jdbc", "_synch", "_enthubh"};

	  public static Boolean defaultFlag = Boolean.valueOf(false);

	  private static String[] sensitivePasswordKeys = new String[]{
              "FirewallPassword",
              "OdaPassword",
              "Password",
              "PWD",
              "SSHClientCertPassword",
              "SSHPassword",
              "SSLClientCertPassword"
    };
      private static String[] sensitiveKeyNames = new String[]{
              "OAuthEncryptKey",
              "OEMKey",
              "PLI",
              "SSHClientCert",
              "SSLCert",
              "SSLClientCert",
              "SSLServerCert"
    };

	  public static Logger getLoggerFor(String name) {
	    return Logger.getLogger(name);
	  }

      /**
       * Returns the field itself rather than a copy, so a caller that writes into the returned
       * array changes what every later caller sees.
       */
      public static String[] getPasswordProperties() {
        return sensitivePasswordKeys;
      }

      public static String[] getCertificateProperties() {
        return sensitiveKeyNames;
      }

      /**
       * Builds a new array each call, with key and certificate names first and password names
       * after. With 7 entries in each list, indices 0–6 hold the key names and 7–13 hold the
       * password names.
       */
      public static String[] getSecretProperties() {
        String[] merged = new String[sensitiveKeyNames.length + sensitivePasswordKeys.length];
        System.arraycopy(sensitiveKeyNames, 0, merged, 0, sensitiveKeyNames.length);
        System.arraycopy(sensitivePasswordKeys, 0, merged, sensitiveKeyNames.length, sensitivePasswordKeys.length);
        return merged;
      }

      /**
       * A zero-length array rather than null, so callers can loop over the result without a null
       * check.
       */
      private static String[] optionalNames = new String[0];


      public static String[] getOptionalProperties() {
        return optionalNames;
      }

	  private static String[] requiredNames = new String[0];

	  public static String[] getRequiredProperties() {
	    return requiredNames;
	  }

	  public static void enableFipsCompliance() {
	    new PropertySet().processProperty("UseFIPSCompliantAPI=true");
	  }

	  private static String supportedActions = null;

	  /**
	   * Filled on the first call and reused afterwards. The list is comma-separated and keeps a
	   * trailing comma after its last entry.
	   */
	  public static String getSupportedActions() {
	  	if (supportedActions == null) { supportedActions = "aggs,count,orderby,limit,like,jsonextract,xmlextract,select,insert,update,delete,bulkinsert,bulkupdate,bulkdelete,create,drop,";
    }
	    return supportedActions;
	  }

	  private static String[] comparisonOperators = null;

	  /**
	   * Built once from the list below, in the order added, then cached. Later calls return the
	   * same array instance.
	   */
	  public static String[] getComparisonOperators() {
	    if (comparisonOperators == null) {
	      List<String> operators = new ArrayList<String>();
	      operators.add("=");
	      operators.add(">");
	      operators.add("<");
	      operators.add(">=");
	      operators.add("<=");
	      operators.add("IN");
	      operators.add("AND");
	      comparisonOperators = operators.toArray(new String[0]);
	    }
	    return comparisonOperators;
	  }

	  /**
	   * Tests the key case-insensitively against each name in turn, and the first match wins. An
	   * unknown key returns null, and so does a null key, because `equalsIgnoreCase` on a literal
	   * returns false for null.
	   */
	  public static String getBuildInfo(String key) {
	    if ("Product".equalsIgnoreCase(key)) return "Acme JDBC Driver for Cassandra 2023";
	    if ("Edition".equalsIgnoreCase(key)) return "JDBC";
	    if ("Version".equalsIgnoreCase(key)) return "23.0.8749.0";
	    if ("Datasource".equalsIgnoreCase(key)) return productName;
	    if ("NodeId".equalsIgnoreCase(key)) return NodeIdentity.getNodeId();
	    if ("HelpURL".equalsIgnoreCase(key)) return helpUrl;
	    if ("SKU".equalsIgnoreCase(key)) return "RCJ";
	    if ("Lang".equalsIgnoreCase(key)) return "en";
	    if ("License".equalsIgnoreCase(key)) return Licensing.getLicense();
	    // The path of the code source this class was loaded from, such as the jar file on the
	    // class path.
	    if ("Location".equalsIgnoreCase(key)) return DriverInfo.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	    if ("Environment".equalsIgnoreCase(key)) return StringUtil.getSystemProperty("java.version", null);
	    if ("DataSyncVersion".equalsIgnoreCase(key)) return "Standard";
	    if ("DataSyncCategory".equalsIgnoreCase(key)) return "Source,Destination";
	    if ("AppCfg".equalsIgnoreCase(key)) return "";
	    if ("DefaultLocation".equalsIgnoreCase(key)) return getDefaultLocation();
	    if ("EnterpriseHubVersion".equalsIgnoreCase(key)) return "";
	    if ("RealDB".equalsIgnoreCase(key)) return "false";
	    if ("MarketingCategory".equalsIgnoreCase(key)) return "database,nosql";
	    if ("WhiteLabel".equalsIgnoreCase(key)) return "false";
	    // Any exception from the serial number lookup is swallowed, and null is returned in its
	    // place, the same as for an unknown key.
	    if ("SNO".equalsIgnoreCase(key)){
	    	try {
				return Licensing.getSerialNumber((boolean[]) null, (boolean[]) null, (int[]) null);
			} catch (Exception e) {
				return null;
			}
	    }
	    return null;
	  }

      /**
       * Returns null for every key.
       */
      public static String getReserved(int key) {
	    return null;
	  }

	  public static LicenseInfo getLicenseInfo() {
	    return Licensing.getLicenseInfo();
	  }

	  private static String getDefaultLocation() {
	    return "%APPDATA%\\Acme\\Cassandra Data Provider\\Schema";
	  }
}
