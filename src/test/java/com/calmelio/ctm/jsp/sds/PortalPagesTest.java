/*
 * Sets an installer path and writes motd.html into the data directory, both before the portal
 * starts. It then fetches the home page in German and checks what each tag writes: the localized
 * strings, the language name, the message-of-the-day bubble, and the home, installer and package
 * links.
 */
package com.calmelio.ctm.jsp.sds;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;

/** The portal's pages and their tags. */
public class PortalPagesTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.setting("installmgr", "installer", "client/setup-9.exe");
		// Written before start, the message is already in place for the first page, and its markup
		// appears unchanged inside the bubble, as checked below.
		Files.write(new File(TestServer.dataDir(), "motd.html").toPath(), "<b>Maintenance at noon</b>".getBytes(StandardCharsets.UTF_8));
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void homePageShowsEachTag() throws Exception {
		// lcid=de-de selects the German strings and sets the html lang attribute to that same
		// value.
		String page = TestServer.get("/index.jsp?lcid=de-de");
		// resource, string (with a [$...$] reference), lcid and language
		assertTrue(page, page.contains("<html lang=\"de-de\" dir=\"ltr\">"));
		assertTrue(page, page.contains("<h1>Willkommen im Videoportal</h1>"));
		assertTrue(page, page.contains("<span id=\"language\">Deutsch (de-de)</span>"));
		// bubble with the message of the day, fieldset with its legend string
		assertTrue(page, page.contains("<div class='bubble' id='motd'>"));
		assertTrue(page, page.contains("<b>Maintenance at noon</b>"));
		assertTrue(page, page.contains("<div class='center'>Anmelden</div>"));
		// home, installmgr, packages
		assertTrue(page, page.contains("<a id=\"home\" href=\"http://localhost:8080/scopia/\">"));
		assertTrue(page, page.contains("<span id=\"installer\">client/setup-9.exe</span>"));
		// The packages link is built from the server's own base URL, while the home link above is
		// asserted with a fixed host and port.
		assertTrue(page, page.contains("<a id=\"packages\" href=\"" + TestServer.baseURL() + "/client/packages.xml\">"));
	}
}
