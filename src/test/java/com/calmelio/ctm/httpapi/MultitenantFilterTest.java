package com.calmelio.ctm.httpapi;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;

/** /mt/<alias>/ paths of MultitenantFilter with a directory that has no organizations. */
public class MultitenantFilterTest {

	@BeforeClass
	public static void start() throws Exception {
		// the local directory (basic deployment) has no organizations
		TestServer.setting("settings", "deploymenttype", "BASIC");
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void pathsWithoutTheirSlashAreRedirected() throws Exception {
		assertEquals(TestServer.baseURL() + "/mt/acme/", location("/mt/acme"));
		assertEquals(TestServer.baseURL() + "/mt/acme/admin/?lcid=de-de", location("/mt/acme/admin?lcid=de-de"));
	}

	@Test
	public void organizationsNeedAMultitenantDirectory() throws Exception {
		assertEquals(404, open("/mt/acme/").getResponseCode());
		assertEquals(404, open("/mt/acme/index.jsp").getResponseCode());
		// other paths pass
		assertEquals(200, open("/index.jsp").getResponseCode());
	}

	private static String location(String path) throws Exception {
		HttpURLConnection connection = open(path);
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	private static HttpURLConnection open(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.baseURL() + path).openConnection();
		connection.setInstanceFollowRedirects(false);
		return connection;
	}
}
