/*
 * Starts an AethraMCU on a free port with one running conference and a CSStandIn, selects the
 * edition and names both as servers. It also sets host, port and an H.323 invitation text, then
 * calls HTTP API and admission center commands. Access info is built from those settings, while
 * meeting login and a dial-in ticket are refused for want of a licence.
 */
package com.calmelio.ctm.httpapi.aethra;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;

import standin.aethra.AethraMCU;
import standin.cs.CSStandIn;

/** The Aethra edition's HTTP API over the MCU and CS stand-ins. */
public class CommandProcessorTest {

	private static AethraMCU mcu;
	private static CSStandIn cs;

	@BeforeClass
	public static void start() throws Exception {
		mcu = new AethraMCU(0, 10).start();
		cs = new CSStandIn(0, null);
		mcu.startConference();
		TestServer.edition("aethra");
		TestServer.setting("servers", "scopia", "localhost:" + mcu.getPort());
		TestServer.setting("servers", "cs", "localhost:" + cs.getPort());
		TestServer.setting("settings", "tomcathost", "meet.example");
		TestServer.setting("settings", "tomcatport", "443");
		// The invitation is stored URL-encoded and comes back decoded as "Dial the MCU".
		TestServer.setting("invitation", "h323", "Dial%20the%20MCU");
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		mcu.stop();
		cs.close();
	}

	@Test
	public void accessInfoComesFromTheSettings() throws Exception {
		String reply = TestServer.get("/httpapi?command=meeting.getaccessinfo");
		assertTrue(reply, reply.contains("<h323>Dial the MCU</h323>"));
		// With tomcatport 443 the URL is https and names no port, only tomcathost followed by
		// /scopia.
		assertTrue(reply, reply.contains("<url>https://meet.example/scopia</url>"));
		// No phone setting was given, so the reply has no phone element.
		assertFalse(reply, reply.contains("<phone>"));
	}

	@Test
	public void meetingAtTheMCUIsRefusedForWantOfLicence() throws Exception {
		// no meetingid: the command asks for the meeting at the MCU's address
		String reply = TestServer.get("/httpapi?command=authentication.loginmeeting");
		assertTrue(reply, reply.contains("<DESCRIPTION>Could not retrieve license</DESCRIPTION>"));
	}

	@Test
	public void dialInIsRefusedForWantOfLicence() throws Exception {
		// The ticket is a GUID in braces, which are URL-encoded as %7B and %7D.
		String reply = TestServer.get("/admissioncenter?command=ticketrequest&confid=localhost"
				+ "&ticket=%7B11111111-2222-3333-4444-555555555555%7D");
		assertTrue(reply, reply.contains("<CODE>15002</CODE>"));
	}
}
