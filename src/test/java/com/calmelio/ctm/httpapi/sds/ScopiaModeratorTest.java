package com.calmelio.ctm.httpapi.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.encryption.BlowfishEncryptor;

import standin.cs.CSStandIn;
import standin.mcu.McuStandIn;

/** A moderator login on an MCU that does not tell the chair PIN: the MCU checks it (take/release control). */
public class ScopiaModeratorTest {

	private static CSStandIn cs;
	private static McuStandIn mcu;

	@BeforeClass
	public static void start() throws Exception {
		cs = new CSStandIn(0, null);
		mcu = new McuStandIn();
		// With the icm address cleared, the scopia setting is the only MCU the server talks to.
		TestServer.setting("servers", "cs", "localhost:" + cs.getPort());
		// a SCOPIA MCU without an iCM: the BASIC deployment and its local directory
		TestServer.setting("settings", "deploymenttype", "BASIC");
		TestServer.setting("servers", "icm", null);
		TestServer.setting("servers", "scopia", "localhost:" + mcu.start(0));
		TestServer.setting("servers", "recording", null);
		TestServer.setting("servers", "streaming", null);
		TestServer.start();
		TestServer.await("the MCU registration", () -> mcu.getRegisteredCount() > 0);
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		mcu.stop();
		cs.close();
	}

	static String call(String query) throws Exception {
		return TestServer.get("/httpapi?command=" + query);
	}

	@Test
	public void moderatorPinIsCheckedByTakingChairControl() throws Exception {
		mcu.join("7000", "1234", "Room system", "2001", "H323");
		// The chair password is set only at the MCU, which is what forces the server to ask the
		// MCU.
		mcu.setChairPassword("7000", "5555");
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		call("authentication.createsession");
		// The moderator PINs below are encrypted with this session ID.
		String session = TestServer.cookie("JSESSIONID");
		BlowfishEncryptor encryptor = new BlowfishEncryptor();
		// %2A%2A%2A is "***", so 1234 is the meeting PIN after the delimiter.
		String reply = call("authentication.loginmeeting&meetingid=7000%2A%2A%2A1234&connect=false");
		assertTrue(reply, reply.contains("hasmoderatorpin=\"true\""));
		// Moderation needs the moderator login (3013) while the meeting has a moderator PIN.
		assertTrue(call("moderation.muteall&meetingid=7000").contains("<CODE>3013</CODE>"));

		reply = call("authentication.loginmoderator&meetingid=7000&pin=" + encryptor.encrypt(session, "1111"));
		// the MCU refuses the PIN (3005, which this command does not publish)
		assertTrue(reply, reply.contains("<CODE>1</CODE>") && reply.contains("Wrong conference password"));
		// The wrong PIN cost one take-control request at the MCU.
		assertEquals(1, mcu.getRequestCount("Take_Conference_Control_Request"));
		reply = call("authentication.loginmoderator&meetingid=7000&pin=" + encryptor.encrypt(session, "5555"));
		assertTrue(reply, reply.contains("<CODE>0</CODE>"));
		// The right PIN adds a second take, and the control it got is handed back with one
		// release. Only then does moderation answer 0.
		assertEquals(2, mcu.getRequestCount("Take_Conference_Control_Request"));
		assertEquals(1, mcu.getRequestCount("Release_Conference_Control_Request"));
		assertTrue(call("moderation.muteall&meetingid=7000").contains("<CODE>0</CODE>"));
	}
}
