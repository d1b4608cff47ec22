/*
 * Integration tests against a live CQL server on the loopback address. They cover session opening,
 * paged reads, schema events, failed logins, LDAP checks, protocol version fallback, prepared
 * statements and batches. Every connection logs through a callback into the shared log list as the
 * level, a space and the message, so tests can wait for pushed events and warnings. A BeforeAll
 * step creates and empties keyspace cqltest and table t; the tests then insert rows with ids that
 * do not overlap.
 */
package JalneLia;

import static org.junit.jupiter.api.Assertions.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.BeforeAll;
import javax.naming.AuthenticationException;
import org.ietf.jgss.GSSException;
import org.junit.jupiter.api.Test;

class CqlConnectionTest
{
	/**
	 * Shared by all tests and never cleared, so assertions only ever check that an entry is
	 * present.
	 */
	static final List<String> log = new CopyOnWriteArrayList<>();

	static CqlSettings settings(String keyspace)
	{
		CqlSettings s = new CqlSettings();
		s.host = "127.0.0.1";
		s.user = "cassandra";
		s.password = "cassandra";
		s.keyspace = keyspace;
		return s;
	}

	static CqlConnection open(CqlSettings s, int version) throws Exception
	{
		// The version byte is the protocol version requested at open. A log entry reads, for
		// example, "2 Event SCHEMA_CHANGE CREATED TABLE cqltest.ev".
		CqlConnection c = new CqlConnection((level, source, message) -> log.add(level + " " + message), (byte)version, "test");
		c.setSettings(s);
		c.open();
		return c;
	}

	@BeforeAll
	static void keyspace() throws Exception
	{
		// Opened with no keyspace, so these statements qualify the table with cqltest.
		CqlConnection c = open(settings(null), 4);
		c.executeQuery("CREATE KEYSPACE IF NOT EXISTS cqltest WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}", null);
		c.executeQuery("CREATE TABLE IF NOT EXISTS cqltest.t (id int PRIMARY KEY, name text, big bigint, price decimal, at timestamp, u uuid, tags list<text>, m map<text, int>)", null);
		// Truncating removes rows from earlier runs, which keeps the count of five asserted later
		// exact.
		c.executeQuery("TRUNCATE cqltest.t", null);
		c.close();
	}

	@Test
	void openInsertPageAndClose() throws Exception
	{
		CqlSettings s = settings("cqltest");
		// A page size of 2 splits the five inserted rows across pages. Subscribing to events lets
		// the schema change below arrive in the log.
		s.pageSize = 2;
		s.subscribeEvents = true;
		CqlConnection c = open(s, 4);
		assertEquals("cqltest", c.getSessionState().keyspace);
		assertEquals("5.0.9", c.getSessionState().releaseVersion);
		c.executeQuery("DROP TABLE IF EXISTS ev", null);
		c.executeQuery("CREATE TABLE ev (id int PRIMARY KEY)", null);
		// The event arrives apart from the query reply, so this polls up to 50 times at 100 ms,
		// about five seconds, before asserting.
		for (int i = 0; i < 50 && !log.contains("2 Event SCHEMA_CHANGE CREATED TABLE cqltest.ev"); i++)
		{
			Thread.sleep(100);
		}
		assertTrue(log.contains("2 Event SCHEMA_CHANGE CREATED TABLE cqltest.ev"));
		UUID u = UUID.randomUUID();
		for (int i = 1; i <= 5; i++)
		{
			QueryOptions qo = new QueryOptions();
			// Values are bound in column order with a null type name; a later test passes explicit
			// names such as "int".
			qo.add(null, i);
			qo.add(null, "n" + i);
			qo.add(null, 10000000000L + i);
			qo.add(null, new BigDecimal("1.25"));
			qo.add(null, new Date(1700000000000L));
			qo.add(null, u);
			qo.add(null, Arrays.asList("a", "b"));
			qo.add(null, Map.of("k", i));
			c.executeQuery("INSERT INTO t (id, name, big, price, at, u, tags, m) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", qo);
		}
		List<Object[]> rows = new ArrayList<>();
		ResultResponse r = c.executeQuery("SELECT id, name, big, price, at, u, tags, m FROM t", null);
		rows.addAll(r.getRows());
		// Each further page reruns the same query with the previous page's paging state until none
		// is returned. Five rows at two per page need three pages or more.
		while (r.getPagingState() != null)
		{
			r = c.executeQueryRaw("SELECT id, name, big, price, at, u, tags, m FROM t", r.getPagingState(), null);
			rows.addAll(r.getRows());
		}
		assertEquals(5, rows.size());
		// Column metadata is read from the last page fetched, so a later page must carry it too.
		assertEquals("map<text, int>", r.getColumnType(7));
		assertEquals("t", r.getColumnTable(0));
		// Rows are not assumed to come back in insert order, so row 3 is located by its id.
		Object[] row = rows.stream().filter(x -> x[0].equals(3)).findFirst().get();
		// Each CQL type maps back to a Java value: bigint to Long, decimal to BigDecimal,
		// timestamp to Date, list to List and map to Map.
		assertEquals(Arrays.asList(3, "n3", 10000000003L, new BigDecimal("1.25"), new Date(1700000000000L), u, List.of("a", "b"), Map.of("k", 3)), Arrays.asList(row));
		c.close();
		assertFalse(c.isConnected());
	}

	@Test
	void failedLoginsStopBeforeTheServerAnswers() throws Exception
	{
		CqlSettings s = settings(null);
		// A wrong password must fail with the server's message. A Kerberos login whose provider
		// answers only the KerberosSPN key must then fail inside GSS.
		s.password = "wrong";
		CqlException e = assertThrows(CqlException.class, () -> open(s, 4));
		assertTrue(e.getMessage().contains("password are incorrect"), e.getMessage());
		s.authMechanism = "kerberos";
		CqlConnection c = new CqlConnection(null, (byte)4, "krb");
		c.setSettings(s);
		c.setAuthProvider(name -> name.equals("KerberosSPN") ? "cassandra@localhost" : null);
		assertThrows(GSSException.class, c::open);
	}

	@Test
	void ldapChecksTheUserInTheDirectoryFirst() throws Exception
	{
		// An in-memory LDAP directory on a free loopback port holds a service bind account and a
		// user entry with the same password as the CQL login.
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=test");
		config.addAdditionalBindCredentials("cn=service", "secret");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		InMemoryDirectoryServer ds = new InMemoryDirectoryServer(config);
		ds.add("dn: dc=test", "objectClass: domain", "dc: test");
		ds.add("dn: uid=cassandra,dc=test", "objectClass: inetOrgPerson", "uid: cassandra", "cn: c", "sn: c", "userPassword: cassandra");
		ds.startListening();
		CqlSettings s = settings(null);
		s.authMechanism = "ldap";
		s.ldapServer = "ldap://127.0.0.1:" + ds.getListenPort();
		s.ldapBindDn = "cn=service";
		s.ldapBindPassword = "secret";
		s.ldapBaseDn = "dc=test";
		open(s, 4).close();
		// Once the directory password changes, open fails with a naming AuthenticationException
		// even though the CQL password is unchanged. That shows the directory is checked first.
		ds.modify("dn: uid=cassandra,dc=test", "changetype: modify", "replace: userPassword", "userPassword: other");
		assertThrows(AuthenticationException.class, () -> open(s, 4));
		ds.shutDown(true);
	}

	@Test
	void retryAtServerVersionSpeaksV5Framing() throws Exception
	{
		CqlSettings s = settings("cqltest");
		s.authMechanism = "dse";
		// Asking for version 7 is expected to end in a retry that settles at version 5.
		CqlConnection c = open(s, 7);
		assertEquals(5, c.getProtocolVersion());
		// 20000 copies of ten digits make a 200000-character value, so both the insert and the
		// read carry one large value under v5 framing.
		StringBuilder big = new StringBuilder();
		for (int i = 0; i < 20000; i++)
		{
			big.append("0123456789");
		}
		QueryOptions qo = new QueryOptions();
		qo.add("int", 100);
		qo.add("text", big.toString());
		c.executeQuery("INSERT INTO t (id, name) VALUES (?, ?)", qo);
		ResultResponse r = c.executeQuery("SELECT name FROM t WHERE id = 100", null);
		assertEquals(big.toString(), r.getRows().get(0)[0]);
		// Removes id 100 so it does not stay in t for other tests.
		c.executeQuery("DELETE FROM t WHERE id = 100", null);
		c.close();
	}

	@Test
	void prepareExecuteAndBatch() throws Exception
	{
		CqlConnection c = open(settings("cqltest"), 4);
		ResultResponse p = c.prepareStatement("SELECT name FROM t WHERE id = ?");
		// Preparing the select reports a single bind marker of type int.
		assertArrayEquals(new String[]{"int"}, p.getPreparedMetadata().getBindTypes());
		// The batch mixes a bound statement with a literal one that gets empty options, and it is
		// expected to return a ResultResponse of kind 1.
		CqlResponse b = c.executeBatch(List.of("INSERT INTO t (id, name) VALUES (?, ?)", "INSERT INTO t (id, name) VALUES (201, 'b')"), List.of(options(200, "a"), new QueryOptions()));
		assertEquals(1, ((ResultResponse)b).getKind());
		// Binds the string "201" to the prepared int marker and expects the row the batch
		// inserted.
		ResultResponse r = c.prepareBound(new PreparedQuery("SELECT name FROM t WHERE id = ?", options("201")), p.getPreparedMetadata());
		assertEquals("b", r.getRows().get(0)[0]);
		// sendQuery returns the server error as an ErrorResponse, whereas executeQuery throws it
		// as a CqlException.
		CqlResponse e = c.sendQuery("SELECT nothing FROM t");
		assertTrue(((ErrorResponse)e).getMessage().contains("nothing"));
		assertTrue(assertThrows(CqlException.class, () -> c.executeQuery("SELECT nothing FROM t", null)).getMessage().contains("nothing"));
		c.executeQuery("SELECT count(*) FROM t", null);
		// The server warning for count(*) without a partition key reaches the log at level 1.
		assertTrue(log.contains("1 Aggregation query used without partition key"));
		c.close();
	}

	@Test
	void prepareAndExecuteAtV3() throws Exception
	{
		// Runs the same prepare, batch and bound-execute flow at protocol version 3.
		CqlConnection c = open(settings("cqltest"), 3);
		ResultResponse p = c.prepareStatement("SELECT name FROM t WHERE id = ?");
		c.executeBatch(List.of("INSERT INTO t (id, name) VALUES (?, ?)"), List.of(options(300, "v3")));
		assertEquals("v3", c.prepareBound(new PreparedQuery("SELECT name FROM t WHERE id = ?", options(300)), p.getPreparedMetadata()).getRows().get(0)[0]);
		c.close();
	}

	/**
	 * Adds each value in order with a null type name.
	 */
	static QueryOptions options(Object... values)
	{
		QueryOptions qo = new QueryOptions();
		for (Object v: values)
		{
			qo.add(null, v);
		}
		return qo;
	}
}
