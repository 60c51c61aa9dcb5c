package com.calmelio.ctm.admissioncenter.sds;

import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.encryption.BlowfishEncryptor;

import standin.cs.CSState;
import standin.cs.CSStandIn;
import standin.mcu.IcmStandIn;

/**
 * Admission tickets against the CS and iCM stand-ins. The CS reports no licence: MCU calls stop
 * at the H.323 seat check, point-to-point calls need a user with a Pro licence.
 */
public class AdmissionCenterTest {

	/**
	 * The same ticket appears URL-encoded in admit, where %7B and %7D stand for the braces.
	 */
	static final String TICKET = "{11111111-2222-3333-4444-555555555555}";

	private static CSStandIn cs;
	private static IcmStandIn icm;

	@BeforeClass
	public static void start() throws Exception {
		cs = new CSStandIn(0, null);
		icm = new IcmStandIn();
		// The settings are written into the copied ctmx.ini, so all of them must come before
		// TestServer.start.
		TestServer.setting("servers", "cs", "localhost:" + cs.getPort());
		TestServer.setting("servers", "icm", "localhost:" + icm.start(0));
		// A null value removes the key from the [servers] section.
		TestServer.setting("servers", "recording", null);
		TestServer.setting("servers", "streaming", null);
		TestServer.start();
		TestServer.await("the iCM registration", () -> icm.getRegisteredCount() > 0);
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		icm.stop();
		cs.close();
	}

	@Before
	public void newSession() {
		// A fresh CookieManager as the default handler drops the previous test's JSESSIONID, so
		// the next request opens a new session.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	static String admit(String query) throws Exception {
		return TestServer.get("/admissioncenter?command=ticketrequest&ticket=%7B11111111-2222-3333-4444-555555555555%7D" + query);
	}

	void loginUser(String name, String password) throws Exception {
		TestServer.get("/httpapi?command=authentication.createsession");
		// The password is Blowfish-encrypted with the session ID as key, so createsession must run
		// first to set the JSESSIONID cookie.
		String reply = TestServer.get("/httpapi?command=authentication.loginuser&username=" + name + "&password="
				+ new BlowfishEncryptor().encrypt(TestServer.cookie("JSESSIONID"), password));
		assertTrue(reply, reply.contains("<CODE>0</CODE>"));
	}

	@Test
	public void pointToPointTicketIsAdmittedAtTheConferenceServer() throws Exception {
		loginUser("alice", "alice");
		String reply = admit("&confid=alicebob&multipoint=false&hostname=client.example.com");
		assertTrue(reply, reply.contains("<TICKET>" + TICKET + "</TICKET>"));
		assertTrue(reply, reply.contains("<MAXBANDWIDTH>1024</MAXBANDWIDTH>"));
		// Cuts the numeric CONFID out of the whole reply; (?s) lets .* cross line breaks.
		String confID = reply.replaceAll("(?s).*<CONFID>(\\d+)</CONFID>.*", "$1");
		CSState.Conference conf = cs.getState().getConference(Integer.parseInt(confID));
		assertTrue(conf.getName(), conf.getName().startsWith("P2Palicebob "));
		assertTrue(conf.getTickets().toString(), conf.getTickets().containsKey(TICKET));
		// The CS must have received web-admit for that conference and ticket, carrying the client
		// host name and the user's client identity.
		assertTrue(cs.getCommands().toString(), cs.getCommands().stream().anyMatch(line -> line.endsWith(
				"> web-admit -c " + confID + " " + TICKET + " -t 4 -n client.example.com -i DesktopClient:u-alice")));
	}

	@Test
	public void ticketsStopAtTheLicenceChecks() throws Exception {
		// MCU call: the CS conference needs H.323 seats
		String reply = admit("&confid=1001***1234");
		assertTrue(reply, reply.contains("<CODE>5048</CODE>"));
		assertTrue(reply, reply.contains("Conference Server is not licensed for MCU calls"));
		// no TURN seats: a point-to-point call needs a logged-in user with a Pro licence
		reply = admit("&confid=guest-call&multipoint=false");
		assertTrue(reply, reply.contains("<CODE>1060</CODE>"));
		// The refused guest ticket must leave no conference behind on the CS.
		assertTrue(cs.getState().getConferenceIDs().stream().noneMatch(id -> cs.getState().getConference(id).getName().contains("guest")));
	}

	@Test
	public void versionComesFromTheSettings() throws Exception {
		assertTrue(TestServer.get("/admissioncenter?command=version").contains("<VERSION>8.0.0</VERSION>"));
	}
}
