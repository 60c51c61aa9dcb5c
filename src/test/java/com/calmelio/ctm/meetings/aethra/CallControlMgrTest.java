/*
 * Starts an AethraMCU with one conference, selects the aethra edition, points the scopia server at
 * the MCU, clears the cs server and sets the ISDN prefix 9 before starting TestServer. The manager
 * and the MCUControl are looked up through ObjectFactory and shared by all tests. Setup polls
 * until the control reports a connection error. The tests then check the licence refusal of
 * meeting control, which drops dropMCUParticipants refuses, and how dial strings become dial-out
 * participants.
 */
package com.calmelio.ctm.meetings.aethra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.errors.ParticipantNotFoundException;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.meetings.errors.MeetingControlNotAvailableException;
import com.calmelio.ctm.servers.aethra.MCUControl;
import com.calmelio.ctm.servers.errors.LicenseException;
import com.calmelio.ctm.servers.sds.IServerPool;

import standin.aethra.AethraMCU;

/** The Aethra call control over the MCU stand-in: drop rules, dial-out addresses, licence refusal. */
public class CallControlMgrTest {

	private static AethraMCU mcu;
	private static CallControlMgr mgr;
	private static MCUControl control;

	@BeforeClass
	public static void start() throws Exception {
		mcu = new AethraMCU(0, 10).start();
		mcu.startConference();
		TestServer.edition("aethra");
		TestServer.setting("servers", "scopia", "localhost:" + mcu.getPort());
		TestServer.setting("servers", "cs", null);
		TestServer.setting("callcontrolmgr", "isdnprefix", "9");
		TestServer.start();
		mgr = (CallControlMgr) ObjectFactory.getObject("CallControlMgr");
		control = (MCUControl) ((IServerPool) ObjectFactory.getObject("ServerPool")).getConferenceControl();
		TestServer.await("the MCU control's connection error", () -> null != control.getConnectionStatus().getConnectionError());
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		mcu.stop();
	}

	@Test
	public void meetingControlIsRefusedForWantOfLicence() throws Exception {
		try {
			mgr.dropParticipants("localhost", new IParticipant[] { participant("1") });
			fail("dropped without licence");
		} catch (MeetingControlNotAvailableException e) {
			assertTrue(e.getCause() instanceof LicenseException);
		}
	}

	@Test
	public void dropRefusesTheMCUsOwnLegAndParticipantsWithoutPID() throws Exception {
		String gid = mcu.getConferenceGID();
		// Calling a dial-out participant into the conference gives the drop checks a real PID next
		// to the MCU's own leg, PID 0.
		String pid = control.callParticipant(gid, mgr.createDialoutParticipant("10.0.0.7")).getPID();
		try {
			// A request holding both a real PID and PID 0 fails with a ConferenceException other
			// than ParticipantNotFoundException. The listing afterwards shows that neither
			// participant was dropped.
			mgr.dropMCUParticipants(control, gid, new IParticipant[] { participant(pid), participant("0") });
			fail("MCU's own leg dropped");
		} catch (ConferenceException e) {
			assertFalse(e instanceof ParticipantNotFoundException);
		}
		assertEquals(List.of("0", pid), pids(gid));
		try {
			mgr.dropMCUParticipants(control, gid, new IParticipant[] { participant(null) });
			fail("participant without PID dropped");
		} catch (ParticipantNotFoundException e) {
			// no MCU participant
		}
		mgr.dropMCUParticipants(control, gid, new IParticipant[] { participant(pid) });
		assertEquals(List.of("0"), pids(gid));
	}

	@Test
	public void dialOutAddressWithTheISDNPrefixIsCalledOverH320() {
		Participant isdn = mgr.createDialoutParticipant("90123");
		// 90123 starts with the configured prefix 9, which is stripped to give 0123, and the call
		// goes over H.320. An IP address has no prefix and goes over H.323.
		assertEquals("0123", isdn.getCallingAddress());
		assertEquals("H.320", isdn.getProtocol());
		assertTrue(isdn.isDialout());
		assertEquals("H.323", mgr.createDialoutParticipant("10.0.0.7").getProtocol());
	}

	/**
	 * Builds a participant carrying only the given PID, which may be null, and a fixed calling
	 * address.
	 */
	private static Participant participant(String pid) {
		Participant participant = new Participant();
		participant.setPID(pid);
		participant.setCallingAddress("10.0.0.7");
		return participant;
	}

	/**
	 * Collects the PIDs of the conference in the order listParticipants returns them, which the
	 * List.of assertions depend on.
	 */
	private static List<String> pids(String gid) throws Exception {
		List<String> pids = new ArrayList<String>();
		for (IParticipant participant : control.listParticipants(gid)) {
			pids.add(participant.getPID());
		}
		return pids;
	}
}
