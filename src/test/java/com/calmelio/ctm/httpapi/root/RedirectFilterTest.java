/*
 * Starts the server, takes the root context's URL by cutting TestServer.CONTEXT off baseURL, and
 * requests root paths without following redirects. A single segment, with or without a trailing
 * slash or query, redirects to /scopia/mt/<segment>/. The root and index.jsp redirect to /scopia/,
 * and a known file type or a deeper path answers 404.
 */
package com.calmelio.ctm.httpapi.root;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;

/** The root web application sends /<alias> to the organization's portal; the rest stays its own. */
public class RedirectFilterTest {

	private static String root;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		root = TestServer.baseURL().substring(0, TestServer.baseURL().length() - TestServer.CONTEXT.length());
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void aliasRedirectsToItsPortal() throws Exception {
		assertEquals(root + "/scopia/mt/acme/", location("/acme"));
		// The query is kept after the added slash.
		assertEquals(root + "/scopia/mt/acme/?lcid=de-de", location("/acme?lcid=de-de"));
		assertEquals(root + "/scopia/mt/acme/", location("/acme/"));
	}

	@Test
	public void rootPagesAndFilesAreNotAliases() throws Exception {
		// the root's own page, which sends to the portal
		assertEquals(root + "/scopia/", location("/"));
		assertEquals(root + "/scopia/", location("/index.jsp"));
		// a known file type, or more than one segment
		assertEquals(404, open("/robots.txt").getResponseCode());
		// Two segments are no alias, so this path is not redirected.
		assertEquals(404, open("/acme/logo").getResponseCode());
	}

	private static String location(String path) throws Exception {
		HttpURLConnection connection = open(path);
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	private static HttpURLConnection open(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(root + path).openConnection();
		connection.setInstanceFollowRedirects(false);
		return connection;
	}
}
