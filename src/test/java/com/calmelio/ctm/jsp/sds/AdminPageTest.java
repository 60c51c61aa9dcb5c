/*
 * Logs in to the admin portal with a password stored through BlowfishEncryptor, then walks one
 * session through its pages: a refused login, the port graph image linked from the admin page, the
 * log ZIP, and validation of the message of the day. A CookieManager installed as the default
 * handler carries the session across every HttpURLConnection, so the steps depend on their order:
 * /logs answers 401 before the login and 200 after it. page asserts a 200 status and reads the
 * body as UTF-8, and open sends an optional form body.
 */
package com.calmelio.ctm.jsp.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.encryption.BlowfishEncryptor;

/** The admin portal: login through JAAS AdminPortal, message of the day, port graph link, log download. */
public class AdminPageTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.setting("authorization", "admin.login", "admin");
		// The stored value is built from the login and the plain password, and the login form
		// posts the plain s3cret.
		TestServer.setting("authorization", "admin.password", new BlowfishEncryptor().encryptForStorage("admin", "s3cret"));
		TestServer.setting("settings", "configured", "true");
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void adminLogsInChecksTheMessageAndDownloadsTheLogs() throws Exception {
		// With a default CookieManager, later connections in this JVM send back the cookie the
		// admin login sets. Without it, each request would start a new session and /logs would
		// keep answering 401.
		CookieHandler.setDefault(new CookieManager());
		assertTrue(page("GET", "/admin/", null).contains("<input name=\"password\" type=\"password\"/>"));
		String refused = page("POST", "/admin/", "username=admin&password=wrong");
		assertTrue(refused, refused.contains("The user name or password is incorrect"));
		assertEquals(401, open("GET", "/logs", null).getResponseCode());

		String admin = page("POST", "/admin/", "username=admin&password=s3cret");
		assertTrue(admin, admin.contains("<p id=\"admin\">You are logged in as admin"));

		// the port graph of the page
		String graph = admin.substring(admin.indexOf("<img src='/scopia/portgraph") + "<img src='/scopia".length());
		// graph begins just after the /scopia prefix of the img src, so everything up to the
		// closing quote is a path under baseURL, such as /portgraph?...
		HttpURLConnection png = open("GET", graph.substring(0, graph.indexOf('\'')), null);
		assertEquals(200, png.getResponseCode());
		assertEquals("image/png", png.getContentType());

		// the log download
		HttpURLConnection logs = open("GET", "/logs", null);
		assertEquals(200, logs.getResponseCode());
		assertEquals("application/zip", logs.getContentType());
		List<String> names = new ArrayList<String>();
		try (ZipInputStream zip = new ZipInputStream(logs.getInputStream())) {
			// Only entry headers are read, and getNextEntry returns null after the last entry.
			for (ZipEntry entry; null != (entry = zip.getNextEntry());) {
				names.add(entry.getName());
			}
		}
		assertTrue(names.toString(), names.contains("ctm0.log") && names.contains("debug0.log"));

		// the message of the day: refused tags and links, then a valid one on the home page
		String checked = page("POST", "/admin/", "motd=" + URLEncoder.encode("<b>Hi</b><script>x</script>", "UTF-8"));
		assertTrue(checked, checked.contains("<span style='font-weight: bold;'>script</span> is not allowed"));
		checked = page("POST", "/admin/", "motd=" + URLEncoder.encode("<a href=\"file:/etc/passwd\">x</a>", "UTF-8"));
		assertTrue(checked, checked.contains("Only http, https and mailto links are allowed in <span style='font-weight: bold;'>a</span>"));
		// Both refused messages leave the home page without a message-of-the-day bubble.
		assertFalse(page("GET", "/index.jsp", null).contains("id='motd'"));
		checked = page("POST", "/admin/", "motd=" + URLEncoder.encode("<p>Maintenance <b>tonight</b></p>", "UTF-8"));
		assertTrue(checked, checked.contains("<p id=\"motd-ok\">The message is valid.</p>"));
		assertTrue(page("GET", "/index.jsp", null).contains("<p>Maintenance <b>tonight</b></p>"));
	}

	private static String page(String method, String path, String form) throws Exception {
		HttpURLConnection connection = open(method, path, form);
		// Every page read through this helper must answer 200, so error statuses such as the 401
		// are checked on open directly.
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static HttpURLConnection open(String method, String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.baseURL() + path).openConnection();
		connection.setRequestMethod(method);
		// GET requests pass null and send no body. For a form, setDoOutput must be called before
		// getOutputStream.
		if (null != form) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				new ByteArrayInputStream(form.getBytes(StandardCharsets.UTF_8)).transferTo(out);
			}
		}
		return connection;
	}
}
