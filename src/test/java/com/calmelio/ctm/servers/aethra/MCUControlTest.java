/*
 * Starts one MCU server with a conference already running and one TestServer for the whole class.
 * The pool's conference control is cast to MCUControl and shared, as a static field, by every
 * test. Setup blocks until that control has recorded a connection error, so the first test reads a
 * settled, licence-refused status. The conference and participant tests still issue commands
 * through the control that the status test finds DISCONNECTED. Each test reads the current
 * conference GID from mcu afresh, because one test terminates the conference and creates a new
 * one.
 */
package com.calmelio.ctm.servers.aethra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.conference.IConference;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.errors.ConferenceNotFoundException;
import com.calmelio.ctm.conference.errors.ParticipantNotFoundException;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.servers.errors.CommandFailureException;
import com.calmelio.ctm.servers.errors.LicenseException;
import com.calmelio.ctm.servers.sds.IServerPool;

import standin.aethra.AethraMCU;

/** The Aethra edition's MCU control, as its server pool connects it to the MCU stand-in. */
public class MCUControlTest {

	private static AethraMCU mcu;
	private static MCUControl control;

	@BeforeClass
	public static void start() throws Exception {
		mcu = new AethraMCU(0, 10).start();
		// startConference runs before the pool starts, so a conference already exists the first
		// time the control lists.
		mcu.startConference();
		TestServer.edition("aethra");
		TestServer.setting("servers", "scopia", "localhost:" + mcu.getPort());
		// Clearing the cs entry leaves the MCU address as the one set here for the pool.
		TestServer.setting("servers", "cs", null);
		TestServer.start();
		// Taken from the pool rather than built here, so the tests see the control exactly as the
		// pool configured it.
		control = (MCUControl) ((IServerPool) ObjectFactory.getObject("ServerPool")).getConferenceControl();
		// Without this wait the first test could read the status before the connection attempt has
		// ended.
		TestServer.await("the MCU control's connection error", () -> null != control.getConnectionStatus().getConnectionError());
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		mcu.stop();
	}

	@Test
	public void connectionIsRefusedForWantOfLicence() throws Exception {
		ConnectionStatus status = control.getConnectionStatus();
		assertEquals(ConnectionStatus.State.DISCONNECTED, status.getConnectionState());
		assertTrue(status.getConnectionError() instanceof LicenseException);
		assertEquals("No license configured", status.getConnectionError().getMessage());
		// The port count and an empty licence list are still reported without a licence. A command
		// needing a licence fails with a CommandFailureException, whose return value is compared
		// verbatim.
		assertEquals(10, control.getPorts());
		assertEquals(0, control.getLicenseList().length);
		try {
			control.initDesktopConference();
			fail("desktop conference without licence");
		} catch (CommandFailureException e) {
			assertEquals("8", e.getReturnValue());
		}
	}

	@Test
	public void conferenceIsListedLockedTerminatedAndCreated() throws Exception {
		// Read from mcu here rather than cached, because this test replaces the conference and the
		// new one gets another GID.
		String gid = mcu.getConferenceGID();
		// With both arguments null, the control returns the one running conference, whose GID must
		// equal mcu's.
		IConference conf = control.getConference(null, null);
		assertEquals(gid, conf.getConfGID());
		assertEquals(384, conf.getMaxCallRate());
		control.lockConference(gid);
		assertTrue(control.getConference(gid).isLocked());
		control.unlockConference(gid);
		assertFalse(control.listConferences().iterator().next().isLocked());
		// While one conference exists, creating another fails with a ConferenceException that is
		// not a not-found error.
		try {
			control.createConference(null);
			fail("second conference");
		} catch (ConferenceException e) {
			assertFalse(e instanceof ConferenceNotFoundException);
		}
		// After terminate the list is empty and createConference succeeds, returning the GID mcu
		// now reports. Looking up the old GID then throws ConferenceNotFoundException.
		control.terminateConference(gid);
		assertTrue(control.listConferences().isEmpty());
		String created = control.createConference(null);
		assertEquals(mcu.getConferenceGID(), created);
		try {
			control.getConference(gid);
			fail("terminated conference found");
		} catch (ConferenceNotFoundException e) {
			// the old one is gone
		}
	}

	@Test
	public void participantsAreInvitedListedMutedAndDropped() throws Exception {
		String gid = mcu.getConferenceGID();
		Participant invited = new Participant();
		invited.setCallingAddress("10.0.0.7");
		invited.setProtocol("H.323");
		// The returned participant carries the PID mcu assigned. The list then holds PID 0
		// followed by it, in that order.
		String pid = control.callParticipant(gid, invited).getPID();
		assertNotNull(pid);
		assertEquals(List.of("0", pid), pids(gid));
		control.muteParticipant(gid, invited);
		control.unmuteAllParticipants(gid);
		// Both calls take null and only have to complete without throwing.
		control.takeConferenceControl(gid, null);
		control.releaseConferenceControl(gid, null);
		// Dropping leaves just PID 0, and any later command on the dropped participant throws
		// ParticipantNotFoundException. An unknown GID given to callParticipant throws
		// ConferenceNotFoundException instead.
		control.dropParticipant(gid, invited);
		assertEquals(List.of("0"), pids(gid));
		try {
			control.muteParticipant(gid, invited);
			fail("dropped participant muted");
		} catch (ParticipantNotFoundException e) {
			// gone
		}
		try {
			control.callParticipant("{NO-SUCH-CONFERENCE}", invited);
			fail("invited into no conference");
		} catch (ConferenceNotFoundException e) {
			// no such conference
		}
	}

	/**
	 * Keeps the order of listParticipants, so assertions compare ordered lists, such as [0, pid]
	 * right after a call.
	 */
	private static List<String> pids(String gid) throws Exception {
		List<String> pids = new ArrayList<String>();
		for (IParticipant participant : control.listParticipants(gid)) {
			pids.add(participant.getPID());
		}
		return pids;
	}
}
