package JalneLia;

import java.util.Hashtable;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * A JNDI client of the directory at the ldapServer setting: simple binds and the search for a
 * user's DN.
 */
public class LdapClient
{
	private final String url;
	private DirContext context;

	public LdapClient(CqlSettings settings)
	{
		this.url = settings.ldapServer;
	}

	// Binds as dn; a wrong password fails here. The context stays for the next search.
	public void bind(String dn, String password) throws NamingException
	{
		Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, dn);
		env.put(Context.SECURITY_CREDENTIALS, password);
		// Only one context is kept; the previous one is closed before the new bind.
		if (context != null)
		{
			context.close();
		}
		context = new InitialDirContext(env);
	}

	/**
	 * This needs a prior bind(). Only the first match is used, and its full DN is returned rather
	 * than a name relative to baseDn.
	 */
	public String findDn(String baseDn, String filter) throws Exception
	{
		SearchControls sc = new SearchControls();
		// The search covers baseDn and every entry below it.
		sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// No attributes are asked for, because only the entry's name is needed.
		sc.setReturningAttributes(new String[0]);
		NamingEnumeration<SearchResult> found = context.search(baseDn, filter, sc);
		if (!found.hasMore())
		{
			throw CqlException.create("ldap", "No directory entry matches '{0}'.", new Object[]{filter});
		}
		return found.next().getNameInNamespace();
	}
}
