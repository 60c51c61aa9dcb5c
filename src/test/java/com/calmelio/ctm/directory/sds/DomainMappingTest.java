package com.calmelio.ctm.directory.sds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.directory.Directory;
import com.calmelio.ctm.directory.DirectoryAttribute;
import com.calmelio.ctm.directory.domainmapping.DefaultDomainMappingManager;
import com.calmelio.ctm.directory.domainmapping.DomainMappingHelper;
import com.calmelio.ctm.directory.impl.AlternativeLoginID;
import com.calmelio.ctm.directory.impl.DirectoryUser;

/** XMPP domain mappings set through the running GlobalDirectory, kept in the data folder. */
public class DomainMappingTest {

	private static final String PEOPLE = "ou=people,dc=example,dc=com";

	private static GlobalDirectory directory;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		directory = (GlobalDirectory) ObjectFactory.getObject("globaldirectory");
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void mappingsBuildXMPPNamesAndSurviveARestart() throws Exception {
		directory.setAppendDomain(null, "xmpp.example");
		directory.setSearchBaseDomainMapping("dir1", null, Directory.Type.LDAP_AD, PEOPLE, "corp.example");
		directory.setSearchBaseDomainMapping("dir1", null, Directory.Type.LDAP_AD, "dc=example,dc=com", "example");

		assertEquals("jdoe@xmpp.example", directory.buildXMPPUserName(user("jdoe", null, null), null, null));
		// external users: the node is a login ID of the directory type's attributes, the domain that
		// of the longest search base the DN ends with
		DirectoryUser external = user("bob@ad", "dir1", "cn=Bob," + PEOPLE);
		external.setAlternativeLoginIDs(new DirectoryAttribute[] { id("mail", "bob@mail"), id("sAMAccountName", "CORP\\bsmith") });
		assertEquals("bsmith@corp.example", directory.buildXMPPUserName(external, null, null));

		DefaultDomainMappingManager reloaded = new DefaultDomainMappingManager();
		reloaded.init();
		assertEquals("xmpp.example", reloaded.getAppendDomain(null));
		assertArrayEquals(new String[] { "dir1" }, reloaded.getDirectories(null));
		assertEquals(Directory.Type.LDAP_AD, reloaded.getDirectoryType("dir1", null));
		assertEquals("corp.example", reloaded.getDomainMappings("dir1", null).get(PEOPLE));
		assertNull(reloaded.getAppendDomain("org2"));

		assertFalse(directory.removeSearchBaseDomainMapping("dir1", null, PEOPLE, "other.example"));
		assertTrue(directory.removeSearchBaseDomainMapping("dir1", null, PEOPLE, "corp.example"));
		assertEquals("bsmith@example", directory.buildXMPPUserName(external, null, null));
		assertTrue(directory.removeDirectory("dir1", null));
		assertFalse(directory.removeDirectory("dir1", null));
		// without mappings only a login name that is an XMPP address already is taken
		assertEquals("bob@ad", directory.buildXMPPUserName(external, null, null));
		assertNull(directory.buildXMPPUserName(user("bob", "dir1", "cn=Bob," + PEOPLE), null, null));
		// without an append domain internal users take the organization alias
		directory.setAppendDomain(null, "");
		assertEquals("jdoe@acme", directory.buildXMPPUserName(user("jdoe", null, null), null, "acme"));
	}

	@Test
	public void nodeNamesFollowNodeprep() {
		assertTrue(DomainMappingHelper.validateXMPPNodeName("j.doe_1-\u00e9"));
		for (String invalid : new String[] { null, "", "j doe", "j@doe", "a/b", "a:b", "a\"b", "a&b", "a'b", "a<b", "a>b",
				"a\u0007b", "a\ue000b" }) {
			assertFalse(invalid, DomainMappingHelper.validateXMPPNodeName(invalid));
		}
		assertFalse(DomainMappingHelper.validateXMPPNodeName(new String(new char[1024]).replace('\0', 'x')));
	}

	private static DirectoryUser user(String login, String directoryID, String dn) {
		DirectoryUser user = new DirectoryUser();
		user.setLoginName(login);
		user.setDirectoryID(directoryID);
		user.setDN(dn);
		user.setAlternativeLoginIDs(new DirectoryAttribute[0]);
		return user;
	}

	private static DirectoryAttribute id(String name, String value) {
		AlternativeLoginID id = new AlternativeLoginID();
		id.setAttributeName(name);
		id.setAttributeValue(value);
		return id;
	}
}
