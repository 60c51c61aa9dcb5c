/*
 * Runs the HTTP API in ADVANCED mode against an IcmStandIn directory, with httpsearchmaxresults
 * set to 3, and waits for synchronization before any test. Each test opens its own HTTP session
 * with authentication.createsession and takes the JSESSIONID from the cookie. That ID is sent back
 * as a cookie on every call and is the Blowfish key for passwords. The tests cover login and its
 * error codes, logout, user, contact and terminal searches, the search cap, and room pins, which
 * come back encrypted with the session ID.
 */
package com.calmelio.ctm.httpapi.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.directory.DirectoryStatus;
import com.calmelio.ctm.encryption.BlowfishEncryptor;

import standin.mcu.IcmStandIn;

/** Login and directory commands of the HTTP API, ADVANCED: the directory is the iCM stand-in's. */
public class DirectoryCommandsTest {

	private static IcmStandIn icm;

	@BeforeClass
	public static void start() throws Exception {
		icm = new IcmStandIn();
		TestServer.setting("servers", "icm", "localhost:" + icm.start(0));
		// Limits HTTP searches to 3 results, so searchFiltersAndLimits can exceed the limit.
		TestServer.setting("directorymgr", "httpsearchmaxresults", "3");
		TestServer.start();
		TestServer.await("the directory synchronization", () -> DirectoryStatus.SynchronizationState.SYNCHRONIZED
				== Helper.Tools.getDirectoryMgr().getDirectoryStatus().getSynchronizationState());
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		icm.stop();
	}

	@Test
	public void directoryUserLogsInAndOut() throws Exception {
		String session = session();
		// A wrong password gives code 1080, the same code as an unknown user in loginErrors.
		assertTrue(call(session, "authentication.loginuser", "username=alice&password=" + encrypt(session, "wrong"))
				.contains("<CODE>1080</CODE>"));
		String reply = call(session, "authentication.loginuser", "username=alice&password=" + encrypt(session, "alice"));
		assertTrue(reply, reply.contains("<user displayname=\"Alice Archer\" loginname=\"alice\""));
		assertTrue(call(session, "authentication.getsessionattributes", "").contains("loginname=\"alice\""));
		assertTrue(call(session, "authentication.logoutuser", "").contains("<CODE>0</CODE>"));
		// A fresh session has no logged-in user, shown by an empty user element.
		assertTrue(call(session(), "authentication.getsessionattributes", "").contains("<user/>"));
	}

	@Test
	public void loggedInUserSearchesTheDirectory() throws Exception {
		String session = login("bob", "bob");
		String reply = call(session, "directory.listusers", "filter=car");
		// Carol is listed with enabled="false", an empty address and invitetype client.
		assertTrue(reply, reply.contains("<user name=\"Carol Cole\" address=\"\" invitetype=\"client\" enabled=\"false\"/>"));
		reply = call(session, "directory.searchcontacts", "filter=b");
		// "b" starts exactly three contacts here, with terminals and users mixed in one reply.
		assertEquals(reply, 3, count(reply, "<contact "));
		assertTrue(reply, reply.contains("<contact type=\"terminal\" name=\"Board room\" address=\"2001\""));
		assertTrue(reply, reply.contains("<contact type=\"user\" name=\"Bob Baker\""));
		reply = call(session, "directory.listterminals", "filter=bo");
		assertTrue(reply, reply.contains("<terminal name=\"Board room\" address=\"2001\" location=\"Headquarters\"/>"));
		assertTrue(call(session, "directory.getterminal", "address=2003").contains("name=\"Branch office\""));
		reply = call(session, "directory.getvirtualroom", "");
		// The apostrophe in the room name comes back as the entity &#39;.
		assertTrue(reply, reply.contains("<virtualroom id=\"1002\" name=\"Bob&#39;s room\" serviceprefix=\"8\""));
		reply = call(session, "general.getglobalsettings", "");
		assertTrue(reply, reply.contains("<settings enableUserAuthentication=\"true\" allowGuestsAccessMeeting=\"true\"/>"));
	}

	@Test
	public void roomPinsAreEncryptedWithTheSessionID() throws Exception {
		String session = login("alice", "alice");
		// Captures the word-character values of pin and then moderatorpin from the virtual room
		// element, in that order.
		Matcher pin = Pattern.compile(" pin=\"(\\w+)\" moderatorpin=\"(\\w+)\"").matcher(call(session, "directory.getvirtualroom", ""));
		assertTrue(pin.find());
		// Decrypting with the session ID gives back the plain pins, 1234 and 9999.
		assertEquals("1234", new BlowfishEncryptor().decrypt(session, pin.group(1)));
		assertEquals("9999", new BlowfishEncryptor().decrypt(session, pin.group(2)));
	}

	@Test
	public void loginErrors() throws Exception {
		String session = session();
		assertTrue(call(session, "authentication.loginuser", "username=nobody&password=" + encrypt(session, "x")).contains("<CODE>1080</CODE>"));
		// Carol's correct password is still refused, with 1098 rather than 1080.
		assertTrue(call(session, "authentication.loginuser", "username=carol&password=" + encrypt(session, "carol")).contains("<CODE>1098</CODE>"));
		// a password not encrypted with this session's ID
		assertTrue(call(session, "authentication.loginuser", "username=alice&password=alice").contains("<CODE>1080</CODE>"));
		// Without a login, listusers answers 1060.
		assertTrue(call(session, "directory.listusers", "filter=a").contains("<CODE>1060</CODE>"));
	}

	@Test
	public void searchFiltersAndLimits() throws Exception {
		String session = login("alice", "alice");
		// more matches than [directorymgr] httpsearchmaxresults: the first ones, and the maximum
		String reply = call(session, "directory.searchcontacts", "filter=b;a;l");
		assertTrue(reply, reply.contains("<exceededmaxresults max=\"3\"/>"));
		assertEquals(reply, 3, count(reply, "<contact "));
		// every token of a filter must start a name or the dial string
		assertEquals(1, count(call(session, "directory.listterminals", "filter=board r"), "<terminal "));
		assertEquals(0, count(call(session, "directory.listterminals", "filter=board x"), "<terminal "));
		// An unknown address answers 1103.
		assertTrue(call(session, "directory.getterminal", "address=9999").contains("<CODE>1103</CODE>"));
		// A filter made only of a semicolon holds no token and answers code 2.
		assertTrue(call(session, "directory.listusers", "filter=;").contains("<CODE>2</CODE>"));
	}

	private static int count(String text, String part) {
		// Pattern.quote makes part literal, and limit -1 keeps trailing empty pieces, so the count
		// is pieces minus one even when part ends the text: "x<c y<c " split on "<c " gives "x",
		// "y" and "", which counts 2.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	private static String login(String user, String password) throws Exception {
		String session = session();
		// Logs in on a fresh session and asserts code 0, so callers get a session that is already
		// logged in.
		String reply = call(session, "authentication.loginuser", "username=" + user + "&password=" + encrypt(session, password));
		assertTrue(reply, reply.contains("<CODE>0</CODE>"));
		return session;
	}

	private static String encrypt(String session, String password) throws Exception {
		return new BlowfishEncryptor().encrypt(session, password);
	}

	/** A new HTTP session: its ID is the key the client encrypts with. */
	private static String session() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.baseURL()
				+ "/httpapi?command=authentication.createsession").openConnection();
		// The server's Set-Cookie header carries the new ID, and the regex takes the 32 upper-case
		// hex digits after JSESSIONID=.
		Matcher id = Pattern.compile("JSESSIONID=([0-9A-F]{32})").matcher(connection.getHeaderField("Set-Cookie"));
		assertTrue(id.find());
		return id.group(1);
	}

	private static String call(String session, String command, String query) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.baseURL() + "/httpapi?command=" + command
				+ "&" + query.replace(" ", "%20")).openConnection();
		// The session travels as a cookie here, not in the URL path.
		connection.setRequestProperty("Cookie", "JSESSIONID=" + session);
		// For status 400 and above getInputStream throws, so the body is read from the error
		// stream instead.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
