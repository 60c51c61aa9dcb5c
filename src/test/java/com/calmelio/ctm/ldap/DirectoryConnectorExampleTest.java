/*
 * Runs the LDAP connector library against an in-memory LDAP server on a free port. The server
 * holds a base entry, a people unit and three inetOrgPerson users, each with the password cn plus
 * -pw. start builds one connector through DirectoryConnectorFactory and gives it the naming
 * context and the admin credentials. Every test shares that connector to read sorted and unsorted
 * pages, validate passwords, and run lookups from several threads at once.
 */
package com.calmelio.ctm.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.naming.ldap.SortKey;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * The LDAP library used as a caller would: a concrete DirectoryConnector against an in-memory
 * LDAP server, listing users with server-side sort and paging.
 */
public class DirectoryConnectorExampleTest {

	/** A generic LDAP server: users are inetOrgPerson entries found by cn, the DN read from entryDN. */
	public static class ExampleConnector extends DirectoryConnector {
		/**
		 * ExampleConnector only chooses the attribute the DN is read from, and everything else
		 * comes from DirectoryConnector.
		 */
		@Override
		public CommonAttributes getDistinguishedNameAttribute() {
			return CommonAttributes.ENTRY_DISTINGUISHED_NAME;
		}
	}

	private static InMemoryDirectoryServer ldap;
	private static DirectoryConnector connector;

	@BeforeClass
	public static void start() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Port 0 lets the server pick a free port, which getListenPort reads back when the
		// connector is built.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		// These are the same DN and password that setAdminUser gives the connector below.
		config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "secret");
		ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		for (String[] user : new String[][] { { "jdoe", "Jane", "Doe" }, { "bsmith", "Bob", "Smith" },
				{ "ajones", "Ann", "Jones" } }) {
			ldap.add("dn: cn=" + user[0] + ",ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "cn: " + user[0],
					"givenName: " + user[1], "sn: " + user[2], "mail: " + user[0] + "@example.com",
					"userPassword: " + user[0] + "-pw");
		}
		ldap.startListening();

		connector = DirectoryConnectorFactory.newInstance(ExampleConnector.class.getName(), "localhost",
				ldap.getListenPort(), 0, false, null, null);
		connector.setDefaultNamingContext("dc=example,dc=com");
		connector.setAdminUser("admin", "cn=admin,dc=example,dc=com", "secret".toCharArray());
	}

	@AfterClass
	public static void stop() {
		ldap.shutDown(true);
	}

	@Test
	public void listsUsersSortedAndPaged() throws Exception {
		// Sorting by sn gives Doe, Jones, Smith, so the expected cn order is jdoe, ajones, bsmith.
		List<SortKey> byName = Arrays.asList(new SortKey("sn"));
		List<String> names = new ArrayList<String>();
		// Offset 0 with size 10 covers all three users.
		for (ILdapUser user : connector.getUsers(null, byName, 0, 10, null, SearchScope.SUBTREE)) {
			System.out.println(user.getName() + "  " + user.getProperties().get("ATTR_DISPLAYNAME") + "  "
					+ user.getProperties().get("ATTR_EMAIL") + "  " + user.getID());
			names.add(user.getName());
		}
		assertEquals(Arrays.asList("jdoe", "ajones", "bsmith"), names);

		// Offset 1 with size 1 skips jdoe and returns only ajones, the second user by surname.
		Collection<? extends ILdapUser> page = connector.getUsers(null, byName, 1, 1, null, SearchScope.SUBTREE);
		assertEquals("ajones", page.iterator().next().getName());
		assertEquals(1, page.size());
		// The count is taken under the people unit and covers the three users.
		assertEquals(3, connector.getUserCount("ou=people,dc=example,dc=com", null));
	}

	@Test
	public void pagesUnsortedUsers() throws Exception {
		// without sort keys the server sends every entry and the page is cut out here
		assertEquals(1, connector.getUsers(null, new ArrayList<SortKey>(), 2, 10, null, SearchScope.SUBTREE).size());
	}

	@Test
	public void validatesPasswordsAgainstTheServer() throws Exception {
		assertNotNull(connector.validateUser("bsmith", "bsmith-pw".toCharArray()));
		// A wrong password gives null, as an unknown cn does on the next line.
		assertNull(connector.validateUser("bsmith", "wrong".toCharArray()));
		assertNull(connector.getUser("nobody"));
	}

	@Test
	public void searchesOfSeveralThreadsAtOnceAllSucceed() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		try {
			List<Future<ILdapUser>> users = new ArrayList<Future<ILdapUser>>();
			// 200 lookups spread over 4 threads all use the one shared connector, and each must
			// return jdoe.
			for (int i = 0; i < 200; i++) {
				users.add(pool.submit(() -> connector.getUser("jdoe")));
			}
			for (Future<ILdapUser> user : users) {
				assertEquals("jdoe", user.get().getName());
			}
		} finally {
			pool.shutdown();
		}
	}
}
