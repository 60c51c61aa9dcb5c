package com.calmelio.ctm.jsp.sds.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;

import standin.mcu.IcmStandIn;

/** The user portal's login form against the iCM's directory (JAAS UserPortal). */
public class PortalLoginTest {

	private static IcmStandIn icm;

	@BeforeClass
	public static void start() throws Exception {
		icm = new IcmStandIn();
		// start(0) returns the port actually bound, and that port goes into the icm setting before
		// the portal starts.
		TestServer.setting("servers", "icm", "localhost:" + icm.start(0));
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		icm.stop();
	}

	@Test
	public void userLogsInWithTheFormAndAWrongPasswordIsRefused() throws Exception {
		// The default CookieManager keeps the session cookie from the first GET and sends it with
		// both POSTs.
		CookieHandler.setDefault(new CookieManager());
		// the form's page opens the session whose ID encrypts the password
		page(request("GET", null));
		String refused = page(request("POST", "username=alice&password=wrong"));
		assertTrue(refused, refused.contains("The user name or password is incorrect"));
		String page = page(request("POST", "username=alice&password=alice"));
		assertTrue(page, page.contains("<p id=\"user\">You are logged in as Alice Archer </p>"));
	}

	private static HttpURLConnection request(String method, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.baseURL() + "/index.jsp").openConnection();
		connection.setRequestMethod(method);
		if (null != form) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				// No content type is set, so for a POST HttpURLConnection sends its default form
				// encoding type.
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		return connection;
	}

	private static String page(HttpURLConnection connection) throws Exception {
		// A refused login also answers 200, with the form and its message, so the refusal is
		// checked in the body, not in the status.
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
