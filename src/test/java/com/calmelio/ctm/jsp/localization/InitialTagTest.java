/*
 * Starts the portal with its timer service class set to NoSuchTimerService, then fetches index.jsp
 * with different Accept-Language headers and checks in which language the starting message
 * appears.
 */
package com.calmelio.ctm.jsp.localization;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;

/** Before the system runs, the portal's page shows the strings of /initial in the browser's language. */
public class InitialTagTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.setting("timerservice", "class", "com.calmelio.ctm.core.timer.NoSuchTimerService");
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void initialStringsInTheBrowsersLanguage() throws Exception {
		// fr-FR comes first, yet the German text appears, so the page moves on to the next listed
		// language, de-AT, when there is no file for the first.
		assertTrue(page("fr-FR, de-AT;q=0.8").contains("<p id=\"starting\">Video Portal wird gestartet, bitte warten.</p>"));
		// no file for the browser's languages: en_US
		assertTrue(page("fr").contains("<p id=\"starting\">Video Portal is starting, please wait.</p>"));
	}

	private static String page(String languages) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.baseURL() + "/index.jsp").openConnection();
		// The header is sent exactly as given, quality values included.
		connection.setRequestProperty("Accept-Language", languages);
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
