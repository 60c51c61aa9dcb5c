/*
 * Drives the NTLM handshake over HTTP against TestServer, with IcmStandIn as the iCM and a
 * DomainController that knows only alice with password windows-secret. A request without
 * credentials must get 401 with WWW-Authenticate NTLM. authenticate then sends a jcifs Type1
 * message, reads the Type2 challenge from the second 401 and answers with a Type3 message built
 * from the password. body reads the result and insists on 200. Each scenario installs a new
 * default CookieManager so it starts without a session, and its session cookie then carries the
 * login to the following requests.
 */
package com.calmelio.ctm.sso.ntlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;
import standin.dc.DomainController;
import standin.mcu.IcmStandIn;

/**
 * NTLM single sign-on: the 401 handshake of the API's NTLMLoginServlet and of the portal's
 * SSOFilter, the domain controller stand-in checking the answers, the iCM's directory the user.
 */
public class NTLMTest {

	private static IcmStandIn icm;
	private static DomainController dc;

	@BeforeClass
	public static void start() throws Exception {
		icm = new IcmStandIn();
		TestServer.setting("servers", "icm", "localhost:" + icm.start(0));
		// The only account: user alice with password windows-secret.
		dc = new DomainController(0, Collections.singletonMap("alice", "windows-secret"));
		TestServer.setting("authentication", "domaincontroller", "127.0.0.1:" + dc.getPort());
		TestServer.setting("authentication", "integratewindowsauth", "true");
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		icm.stop();
		dc.close();
	}

	@Test
	public void apiClientLogsInThroughTheHandshake() throws Exception {
		// A fresh cookie store, so this test's session cookie is what identifies the user in the
		// getsessionattributes request.
		CookieHandler.setDefault(new CookieManager());
		HttpURLConnection first = open("/ntlm", null);
		assertEquals(401, first.getResponseCode());
		assertEquals("NTLM", first.getHeaderField("WWW-Authenticate"));

		// A wrong password still gets status 200 (body asserts it); the refusal shows as CODE 1080
		// in the body.
		assertTrue(body(authenticate("/ntlm", "wrong")).contains("<CODE>1080</CODE>"));
		String user = body(authenticate("/ntlm", "windows-secret"));
		assertTrue(user, user.contains("loginname=\"alice\""));
		assertTrue(user, user.contains("sso=\"true\""));
		assertTrue(user, user.contains("<CODE>0</CODE>"));
		// the session knows the single sign-on
		String attributes = body(open("/httpapi?command=authentication.getsessionattributes", null));
		assertTrue(attributes, attributes.contains("sso=\"true\""));
	}

	@Test
	public void portalSignsTheWindowsUserOnOrLeavesTheFormAfterARefusal() throws Exception {
		CookieHandler.setDefault(new CookieManager());
		assertEquals(401, open("/index.jsp", null).getResponseCode());
		String page = body(authenticate("/index.jsp", "windows-secret"));
		assertTrue(page, page.contains("<p id=\"user\">You are logged in as Alice Archer (SSO)</p>"));

		// A new cookie store again, so the refusal case does not reuse the session signed in just
		// before.
		CookieHandler.setDefault(new CookieManager());
		assertEquals(401, open("/index.jsp", null).getResponseCode());
		page = body(authenticate("/index.jsp", "wrong"));
		// After the refused handshake the portal serves its login form with a password field.
		assertTrue(page, page.contains("<input name=\"password\" type=\"password\"/>"));
		// no second attempt: the SSO cookie says 0
		assertEquals(200, open("/index.jsp", null).getResponseCode());
	}

	/** Negotiate, then authenticate with the challenge. */
	private static HttpURLConnection authenticate(String path, String password) throws Exception {
		// Step one of the handshake: the Base64 Type1 negotiate message, which must be answered
		// with another 401.
		HttpURLConnection negotiate = open(path, "NTLM " + Base64.encode(new Type1Message().toByteArray()));
		assertEquals(401, negotiate.getResponseCode());
		String challenge = negotiate.getHeaderField("WWW-Authenticate");
		assertTrue(challenge, challenge.startsWith("NTLM "));
		// substring(5) strips the five characters of "NTLM " before the Base64 challenge is
		// decoded.
		Type2Message type2 = new Type2Message(Base64.decode(challenge.substring(5)));
		// The answer is built for domain CORP, user alice and workstation WORKSTATION with flags
		// 0; only the password varies between the calls.
		Type3Message type3 = new Type3Message(type2, password, "CORP", "alice", "WORKSTATION", 0);
		return open(path, "NTLM " + Base64.encode(type3.toByteArray()));
	}

	private static String body(HttpURLConnection connection) throws Exception {
		// Asserts 200 before reading, so a login that ends in another status fails here rather
		// than on the body check.
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static HttpURLConnection open(String path, String authorization) throws Exception {
		// HttpURLConnection sends nothing until the response is requested, so the header set
		// afterwards still goes out with the request.
		HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.baseURL() + path).openConnection();
		if (null != authorization) {
			connection.setRequestProperty("Authorization", authorization);
		}
		return connection;
	}
}
