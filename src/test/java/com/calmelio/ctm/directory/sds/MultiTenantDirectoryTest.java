/*
 * Rewrites IcmStandIn's default data into the multi-tenant edition with one organization, ID org-1
 * and alias acme, and one user of it, ann. The file is written to the data folder and served by a
 * new IcmStandIn. After the server starts, setup waits until the directory manager lists an
 * organization. The tests look the user up by organization ID or alias, check the errors for a
 * missing or unknown organization, and log in through the HTTP API with and without orgid.
 */
package com.calmelio.ctm.directory.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.directory.DirectoryManager;
import com.calmelio.ctm.directory.errors.OrganizationNotFoundException;
import com.calmelio.ctm.directory.errors.OrganizationRequiredException;
import com.calmelio.ctm.encryption.BlowfishEncryptor;
import com.calmelio.ctm.httpapi.sds.Helper;

import standin.mcu.IcmStandIn;

/** A multi-tenant iCM: one directory agent per organization, found by ID or alias. */
public class MultiTenantDirectoryTest {

	/**
	 * A fixed session ID for the login test, written in the 32 upper-case hex digits of the IDs
	 * the server issues; it is both the jsessionid in the URL and the Blowfish key of the
	 * password.
	 */
	private static final String KEY = "00112233445566778899AABBCCDDEEFF";

	private static IcmStandIn icm;
	private static DirectoryManager directory;

	@BeforeClass
	public static void start() throws Exception {
		// The first replacement switches the edition attribute of the ICM root. The second inserts
		// the organization and its user just before the closing tag. Both rely on the default file
		// holding those exact texts.
		String data = new String(Files.readAllBytes(new File(IcmStandIn.DEFAULT_DATA).toPath()), StandardCharsets.UTF_8)
				.replace("<ICM edition=\"ENTERPRISE\"", "<ICM edition=\"MULTI_TENANT\"")
				.replace("</ICM>", "<OrganizationInfo><EntityID>org-1</EntityID><Alias>acme</Alias><Name>Acme</Name></OrganizationInfo>"
						+ "<User Password=\"ann\" Organization=\"org-1\"><EntityID>u-ann</EntityID><LoginID>ann</LoginID>"
						+ "<FirstName>Ann</FirstName><LastName>Able</LastName><Status>ENABLED</Status><Role>REGULAR_USER</Role>"
						+ "<AllowLogin>true</AllowLogin></User></ICM>");
		File file = new File(TestServer.dataDir(), "icm-data.xml");
		Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
		// This IcmStandIn reads the rewritten file instead of the default data.
		icm = new IcmStandIn(file);
		TestServer.setting("servers", "icm", "localhost:" + icm.start(0));
		TestServer.start();
		directory = Helper.Tools.getDirectoryMgr();
		// The lambda checks for null before reading the length, because the organizations may not
		// be loaded yet.
		TestServer.await("the organizations", () -> null != directory.getOrganizations() && 0 < directory.getOrganizations().length);
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		icm.stop();
	}

	@Test
	public void organizationIsRequiredAndFoundByIDOrAlias() throws Exception {
		assertEquals("acme", directory.getOrganizations()[0].getAlias());
		// The organization's users may arrive after the organization itself, hence a second wait.
		TestServer.await("the organization's user", () -> null != Helper.Directory.getUser("org-1", "u-ann"));
		assertEquals("Ann", Helper.Directory.getUser("org-1", "u-ann").getFirstName());
		// Alias lookup ignores case: "ACME" finds org-1.
		assertEquals("Ann", Helper.Directory.getUser("ACME", "u-ann").getFirstName());
		try {
			directory.getDirectoryAgent(null);
			fail("no organization");
		} catch (OrganizationRequiredException e) {
			// a multi-tenant directory needs one
		}
		try {
			directory.getDirectoryAgent("nosuchorganization");
			fail("unknown organization");
		} catch (OrganizationNotFoundException e) {
			// neither an ID nor an alias
		}
	}

	@Test
	public void userOfAnOrganizationLogsIn() throws Exception {
		// The password is encrypted with KEY, the same value the request names as session ID.
		String password = new BlowfishEncryptor().encrypt(KEY, "ann");
		// the session ID the client names is the key, here in the URL
		String login = "/httpapi;jsessionid=" + KEY + "?command=authentication.loginuser&username=ann&password=" + password;
		// Without orgid, the login is refused with a description and the user is not logged in.
		String refused = TestServer.get(login);
		assertTrue(refused, refused.contains("<DESCRIPTION>An organization is required</DESCRIPTION>"));
		// With orgid=org-1 ann logs in, and the display name joins first and last name.
		String reply = TestServer.get(login + "&orgid=org-1");
		assertTrue(reply, reply.contains("<user displayname=\"Ann Able\" loginname=\"ann\""));
	}
}
