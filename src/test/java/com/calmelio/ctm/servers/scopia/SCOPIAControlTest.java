/*
 * Runs SCOPIAControl, the control the server pool builds from the scopia setting, against a
 * TwoBlockMcuStandIn and checks one conference's commands end to end. start puts the MCU's
 * listening port into the settings, starts TestServer, then registers a Notification listener and
 * waits for the connection before any test runs. controlsAConference joins participants through
 * the MCU, then drives mute, lock, lecturer, layout, messaging, call, drop and terminate. It
 * confirms each change by waiting for the matching notification or by rereading the participant
 * list. errorPaths checks the exceptions for unknown IDs, bad coordinates, a wrong password and an
 * unknown request, and both tests share the static control, events and MCU.
 */
package com.calmelio.ctm.servers.scopia;

import static com.calmelio.ctm.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.conference.IConference;
import com.calmelio.ctm.conference.IMediaChannel;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.conference.errors.ConferenceNotFoundException;
import com.calmelio.ctm.conference.errors.ConferencePasswordException;
import com.calmelio.ctm.conference.errors.DragAndDropCoordinatesException;
import com.calmelio.ctm.conference.errors.ParticipantNotFoundException;
import com.calmelio.ctm.icm.xmlapi.RetrieveServerVersionRequest;
import com.calmelio.ctm.scopia.Notification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ConferenceFreezeUnfreezeNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ConferenceTerminatedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.LayoutParamsSetNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.NewLecturerNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.NewParticipantNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantDeletedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantMediaMutedUnmutedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantOutputLayoutSetNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.WaitingRoomStateChangedNotification;
import com.calmelio.ctm.servers.ControlTestSupport;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.errors.CommandFailureException;

import standin.mcu.McuStandIn;
import standin.mcu.TwoBlockMcuStandIn;

/** The SCOPIAControl the server pool connects ([servers] scopia) against the MCU stand-in. */
public class SCOPIAControlTest {

	/**
	 * ID of the conference's main video layout; controlsAConference expects the first entry of
	 * getVideoLayouts to carry it.
	 */
	private static final String MAIN = Layout.MAIN_VIDEO_LAYOUT;
	private static McuStandIn mcu;
	private static SCOPIAControl control;
	private static ControlTestSupport events;

	@BeforeClass
	public static void start() throws Exception {
		// participant lists come in two blocks, the lecturer named in the second
		mcu = new TwoBlockMcuStandIn();
		TestServer.setting("servers", "icm", null);
		// mcu.start(0) returns the port the MCU listens on, which becomes the address the pool
		// connects to.
		TestServer.setting("servers", "scopia", "127.0.0.1:" + mcu.start(0));
		TestServer.start();
		// The listener is registered before any command is sent, so the notifications the tests
		// wait for are collected from the start.
		events = ControlTestSupport.listen(Notification.class);
		control = ControlTestSupport.control(IServer.Type.SCOPIA);
		// Polls until the control reports a connection; commands sent before that would have no
		// MCU link to go over.
		await("MCU connected", () -> ControlTestSupport.connected(control));
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		mcu.stop();
	}

	@Test
	public void controlsAConference() throws Exception {
		// join returns the PID the MCU assigns; the second argument is the conference password,
		// null here, while errorPaths joins with 1234 and then needs that password.
		String alice = mcu.join("7001", null, "Alice", "1001", null);
		String bob = mcu.join("7001", null, "Bob", "1002", "SIP");
		// Resolves dial number 7001 with no password to the GID that every later call takes.
		String gid = control.getConferenceID("7001", null);
		assertTrue(control.listConferences().stream().anyMatch(c -> gid.equals(c.getConfGID())));
		IConference conference = control.getConference(gid);
		assertEquals("7001", conference.getDialNumber());
		assertEquals(MAIN, conference.getVideoLayouts()[0].getID());

		// The mute and block calls take the IParticipant object rather than the bare PID, so both
		// participants are fetched once here.
		IParticipant a = control.getParticipantInfo(gid, alice);
		IParticipant b = control.getParticipantInfo(gid, bob);
		control.muteParticipant(gid, a);
		events.await(ParticipantMediaMutedUnmutedNotification.class, n -> alice.equals(n.getPID()) && n.getMuteOn());
		control.blockParticipantVideo(gid, b);
		// participant() rereads the list, so this checks the MCU's state: Alice's outgoing audio
		// is muted, and Bob's outgoing video is blocked.
		assertTrue(participant(gid, alice).getMediaChannel(IMediaChannel.Type.Audio, IMediaChannel.Direction.Out).isMuted());
		assertTrue(participant(gid, bob).getMediaChannel(IMediaChannel.Type.Video, IMediaChannel.Direction.Out).isMuted());
		control.unmuteParticipant(gid, a);
		control.unblockParticipantVideo(gid, b);
		// muteAll is checked on Bob, who was never muted on his own, so the muted audio can only
		// come from this call.
		control.muteAllParticipants(gid);
		assertTrue(participant(gid, bob).getMediaChannel(IMediaChannel.Type.Audio, IMediaChannel.Direction.Out).isMuted());
		control.unmuteAllParticipants(gid);
		assertFalse(participant(gid, bob).getMediaChannel(IMediaChannel.Type.Audio, IMediaChannel.Direction.Out).isMuted());

		control.lockConference(gid);
		events.await(ConferenceFreezeUnfreezeNotification.class, n -> gid.equals(n.getConfGID()) && n.getFreezeOn());
		control.unlockConference(gid);
		control.setWaitingRoomState(gid, true);
		events.await(WaitingRoomStateChangedNotification.class, n -> n.getIsWaiting());
		// The token from takeConferenceControl goes straight back to releaseConferenceControl, so
		// only the round trip is tested.
		control.releaseConferenceControl(gid, control.takeConferenceControl(gid, null));
		control.setLecturer(gid, alice, true);
		events.await(NewLecturerNotification.class, n -> alice.equals(n.getPID()));
		assertTrue(participant(gid, alice).isLecturer());
		// Called twice in a row; the second call, on a conference with no lecturer, must not
		// throw.
		control.unsetLecturer(gid);
		control.unsetLecturer(gid);

		// Preset 4 must come back both in the notification and from getLayoutInfo.
		control.setLayoutGeometry(gid, MAIN, null, 4);
		events.await(LayoutParamsSetNotification.class, n -> MAIN.equals(n.getLayoutID()) && n.getVideoGeometryPresetType() == 4);
		assertEquals(4, control.getLayoutInfo(gid, MAIN, null).getCurrentVideoGeometry());
		control.setDynamicLayoutMode(gid, null, alice, Layout.DynamicMode.Off);
		control.enableNoSelfSeeLayoutMode(gid, MAIN, null, true);
		control.enableVideoFrameTitle(gid, MAIN, null, false);
		control.setParticipantInLayout(gid, MAIN, alice, 0, 3);
		// The int-array overload takes drag-and-drop coordinates; {10, 60} is accepted here, while
		// {120, 0} in errorPaths must throw.
		control.setParticipantInLayout(gid, MAIN, alice, bob, new int[] { 10, 60 });
		// A null layout ID with Bob's PID selects his personal layout, as the VideoRole check
		// confirms.
		Layout personal = control.getLayoutInfo(gid, null, bob);
		assertEquals(Layout.VideoRole.Personal, personal.getVideoRole());
		Layout main = control.getLayoutInfo(gid, MAIN, null);
		control.changeParticipantLayout(gid, bob, main);
		events.await(ParticipantOutputLayoutSetNotification.class, n -> bob.equals(n.getPID()) && MAIN.equals(n.getLID()));
		control.sendTextMessage(gid, "Welcome", null, 0, 5, true, false);
		control.sendFECC(gid, alice, "Left", "High");

		Participant carol = new Participant();
		carol.setName("Carol");
		carol.setCallingAddress("1003");
		carol.setProtocol("H.323");
		// Carol has no PID yet, so her arrival is matched by her calling address 1003.
		control.callParticipant(gid, carol);
		events.await(NewParticipantNotification.class, n -> "1003".equals(n.getParticipantInfo().getCallingAddress()));
		control.dropParticipant(gid, b);
		events.await(ParticipantDeletedNotification.class, n -> bob.equals(n.getPID()));
		// Alice and Bob joined, Carol was called in and Bob was dropped, which leaves 2.
		assertEquals(2, control.listParticipants(gid).size());
		control.terminateConference(gid);
		events.await(ConferenceTerminatedNotification.class, n -> gid.equals(n.getConfGID()));
		assertFalse(control.listConferences().stream().anyMatch(c -> gid.equals(c.getConfGID())));
	}

	@Test
	public void errorPaths() throws Exception {
		// Conference 7002 is protected by password 1234, which getConferenceID is checked against
		// below.
		String pid = mcu.join("7002", "1234", "Dave", "1004", null);
		// The GID comes from the MCU itself, so the password lookup below is compared against an
		// independent value.
		String gid = mcu.getConferenceID("7002");
		try {
			// An ID made of 24 f characters that matches no conference.
			control.getConference("ffffffffffffffffffffffff");
			fail("conference not found");
		} catch (ConferenceNotFoundException e) {
			// expected
		}
		Participant gone = new Participant();
		gone.setPID("ffffffffffffffffffffffff");
		try {
			control.muteParticipant(gid, gone);
			fail("participant not found");
		} catch (ParticipantNotFoundException e) {
			// expected
		}
		try {
			// Coordinates {120, 0} must raise DragAndDropCoordinatesException, in contrast to the
			// {10, 60} accepted in controlsAConference.
			control.setParticipantInLayout(gid, MAIN, pid, pid, new int[] { 120, 0 });
			fail("bad coordinates");
		} catch (DragAndDropCoordinatesException e) {
			// expected
		}
		assertEquals(gid, control.getConferenceID("7002", "1234".toCharArray()));
		try {
			control.getConferenceID("7002", "4321".toCharArray());
			fail("bad password");
		} catch (ConferencePasswordException e) {
			// expected
		}
		try {
			// An iCM request sent to the SCOPIA MCU; the refusal arrives as
			// CommandFailureException with return value XMLUnknownRequest.
			control.send(new RetrieveServerVersionRequest());
			fail("unknown request");
		} catch (CommandFailureException e) {
			assertEquals("XMLUnknownRequest", e.getReturnValue());
		}
	}

	/**
	 * Searches a freshly fetched list by PID and throws AssertionError, so a missing participant
	 * fails the test with its ID instead of returning null.
	 */
	private static IParticipant participant(String gid, String pid) throws Exception {
		Collection<IParticipant> participants = control.listParticipants(gid);
		for (IParticipant p : participants) {
			if (pid.equals(p.getPID())) {
				return p;
			}
		}
		throw new AssertionError("no participant " + pid);
	}
}
