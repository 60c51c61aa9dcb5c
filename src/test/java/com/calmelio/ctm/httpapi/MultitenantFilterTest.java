/*
 * Serves a multi-tenant IcmStandIn with organization org-1, aliased acme, and fetches /mt/ paths
 * over HttpURLConnections that do not follow redirects, so a 302 and its Location header can be
 * checked. An alias in any case reaches the organization's pages, and an unknown alias answers
 * 404. A path without its trailing slash is redirected with the slash added and the query kept.
 */
package com.calmelio.ctm.httpapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;

import standin.mcu.IcmStandIn;

/** /mt/<alias>/ paths of MultitenantFilter over a multi-tenant iCM directory with organization "acme". */
public class MultitenantFilterTest {

	private static IcmStandIn icm;

	@BeforeClass
	public static void start() throws Exception {
		String data = new String(Files.readAllBytes(new File(IcmStandIn.DEFAULT_DATA).toPath()), StandardCharsets.UTF_8)
				.replace("<ICM edition=\"ENTERPRISE\"", "<ICM edition=\"MULTI_TENANT\"")
				.replace("</ICM>", "<OrganizationInfo><EntityID>org-1</EntityID><Alias>acme</Alias><Name>Acme</Name></OrganizationInfo></ICM>");
		File file = new File(TestServer.dataDir(), "icm-data.xml");
		Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
		icm = new IcmStandIn(file);
		TestServer.setting("servers", "icm", "localhost:" + icm.start(0));
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		icm.stop();
	}

	@Test
	public void organizationPagesAreServedWithTheOrganizationSet() throws Exception {
		// The cookie manager keeps cookies the server sets and sends them on later requests;
		// setDefault is JVM-wide, so it also affects later tests in the same JVM.
		CookieHandler.setDefault(new CookieManager());
		// Polls until the page answers 200 before any assertion is made.
		TestServer.await("the organization's home page", () -> 200 == open("/mt/acme/").getResponseCode());
		// the home page of the organization: its home link carries the organization of the session
		String page = body(open("/mt/acme/"));
		assertTrue(page, page.contains("<a id=\"home\" href=\"http://localhost:8080/scopia/mt/acme/\">"));
		// lcid=de-de selects the German page, and the alias in capitals works as well.
		assertTrue(body(open("/mt/ACME/index.jsp?lcid=de-de")).contains("<h1>Willkommen im Videoportal</h1>"));
		assertEquals(404, open("/mt/nosuchorganization/").getResponseCode());
	}

	@Test
	public void pathsWithoutTheirSlashAreRedirected() throws Exception {
		assertEquals(TestServer.baseURL() + "/mt/acme/", location("/mt/acme"));
		// The query string follows the added slash in the redirect target.
		assertEquals(TestServer.baseURL() + "/mt/acme/admin/?lcid=de-de", location("/mt/acme/admin?lcid=de-de"));
	}

	private static String location(String path) throws Exception {
		// Asserts a 302 and returns its Location header, which is an absolute URL built on
		// baseURL.
		HttpURLConnection connection = open(path);
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	private static String body(HttpURLConnection connection) throws Exception {
		assertEquals(200, connection.getResponseCode());
		// try-with-resources closes the response stream once it has been read.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static HttpURLConnection open(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.baseURL() + path).openConnection();
		// Otherwise HttpURLConnection would follow the 302 itself, and location could not see it.
		connection.setInstanceFollowRedirects(false);
		return connection;
	}
}
