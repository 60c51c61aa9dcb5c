/*
 * Starts one IcmStandIn and one TestServer for the whole class, with the servers setting on the
 * bound port. It then takes the pool's ICMControl by server type and waits for it to connect. All
 * tests share that control, the XMLNotification listener and the data held by icm, so a test that
 * changes that data puts it back. Typed requests go through send together with the exception class
 * of the family they may fail with. errorPaths shows subclasses such as UserNotFoundException
 * arriving through it. Notifications are awaited by a predicate on GID, PID or message name.
 */
package com.calmelio.ctm.servers.icm;

import static com.calmelio.ctm.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import javax.security.auth.login.AccountLockedException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.conference.Conference;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.conference.errors.ConferenceDialNumberUnknownException;
import com.calmelio.ctm.conference.errors.ConferenceNotStartedException;
import com.calmelio.ctm.conference.errors.ConferencePasswordException;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.directory.errors.DirectoryException;
import com.calmelio.ctm.directory.errors.OrganizationNotFoundException;
import com.calmelio.ctm.directory.errors.UserNotFoundException;
import com.calmelio.ctm.directory.impl.VirtualRoomInfo;
import com.calmelio.ctm.icm.xmlapi.ConferenceCreatedNotification;
import com.calmelio.ctm.icm.xmlapi.NewParticipantNotification;
import com.calmelio.ctm.icm.xmlapi.OutgoingSDSNotification;
import com.calmelio.ctm.icm.xmlapi.RecordRequestNotification;
import com.calmelio.ctm.icm.xmlapi.RetrieveSDSListRequest;
import com.calmelio.ctm.icm.xmlapi.RetrieveSDSListResponse;
import com.calmelio.ctm.icm.xmlapi.SDSNotification;
import com.calmelio.ctm.icm.xmlapi.XMLAPIConstants.RecordingStatusCode;
import com.calmelio.ctm.icm.xmlapi.directory.LoginRequest;
import com.calmelio.ctm.icm.xmlapi.directory.LoginResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveDirectoryListRequest;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveDirectoryListResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveGlobalAddressBookRequest;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveGlobalAddressBookResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveGlobalSettingsRequest;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveGlobalSettingsResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveUserListRequest;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveUserListResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveUserRequest;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveUserResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveVirtualRoomLookAndFeelRequest;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveVirtualRoomLookAndFeelResponse;
import com.calmelio.ctm.icm.xmlapi.directory.UpdateUserRequest;
import com.calmelio.ctm.icm.xmlapi.directory.UserUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.XMLAPIConstants;
import com.calmelio.ctm.icm.xmlapi.schedule.RetrieveScheduleRequest;
import com.calmelio.ctm.icm.xmlapi.schedule.RetrieveScheduleResponse;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.ControlTestSupport;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.xmlapi.XMLNotification;

import standin.mcu.IcmStandIn;

/** The ICMControl the server pool connects ([servers] icm) against the iCM stand-in and its data file. */
public class ICMControlTest {

	private static IcmStandIn icm;
	/**
	 * Kept after start so the second control in the directory test can connect to the same icm.
	 */
	private static int port;
	private static ICMControl control;
	private static ControlTestSupport events;

	@BeforeClass
	public static void start() throws Exception {
		icm = new IcmStandIn();
		port = icm.start(0);
		TestServer.setting("servers", "icm", "127.0.0.1:" + port);
		TestServer.start();
		events = ControlTestSupport.listen(XMLNotification.class);
		control = ControlTestSupport.control(IServer.Type.ICM);
		await("iCM connected", () -> ControlTestSupport.connected(control));
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		icm.stop();
	}

	@Test
	public void runsConferences() throws Exception {
		Conference room = new Conference();
		room.setDialNumber("81001");
		room.setPassword("1234");
		// createConference returns the GID, and the created notification is matched by it. Its ICM
		// info carries the room owner's user ID and the name of the first MCU in the data file.
		String gid = control.createConference(room);
		ConferenceCreatedNotification created = events.await(ConferenceCreatedNotification.class, n -> gid.equals(n.getConferenceInfo().getGID()));
		assertEquals("u-alice", created.getICMConferenceInfo().getUserID());
		assertEquals("MCU stand-in", created.getICMConferenceInfo().getMCUInfo()[0].getName());

		// Calling by dial number needs the room PIN. The returned participant carries the room's
		// GID, and its PID is what the join notification is matched by.
		IParticipant[] called = control.callParticipants("81001", "1234".toCharArray(), new IParticipant[] { participant("Board room", "2001", "H.323") });
		assertEquals(gid, called[0].getConfGID());
		NewParticipantNotification joined = events.await(NewParticipantNotification.class, n -> called[0].getPID().equals(n.getParticipantInfo().getPID()));
		// The dial-string prefix 8 is the service prefix the global settings report in the
		// directory test.
		assertEquals("8", joined.getICMParticipantInfo().getDialStrPrefix());
		// Calling by GID takes no PIN; afterwards the room lists two participants.
		control.callParticipants(gid, new IParticipant[] { participant("Lobby", "lobby@example.com", "SIP") });
		assertEquals(2, control.listParticipants(gid).size());

		// Looking up by dial number returns an ICMConference with name, PIN and owner. Looking up
		// by GID gives the same owner.
		ICMConference conference = (ICMConference) control.getConference("81001", null);
		assertEquals(gid, conference.getConfGID());
		assertEquals("Alice's room", conference.getName());
		assertEquals("1234", conference.getPassword());
		assertEquals("u-alice", conference.getOwnerID());
		assertEquals(Layout.MAIN_VIDEO_LAYOUT, control.getVideoLayouts("81001")[0].getID());
		assertEquals("u-alice", ((ICMConference) control.getConference(gid)).getOwnerID());

		// The recording status is sent first. requestRecording then makes icm issue a record
		// request, which arrives as a RecordRequestNotification for this GID with action start and
		// the owner PIN.
		control.sendSetRecordingStatusRequest("1001", gid, null, RecordingStatusCode.RECORDING_STARTED, null);
		icm.requestRecording(gid, called[0].getPID(), true);
		RecordRequestNotification record = events.await(RecordRequestNotification.class, n -> gid.equals(n.getConfGID()));
		assertEquals("start", record.getRecordingAction());
		assertEquals("9999", record.getOwnerPIN());

		// 5002 is a meeting that has not started. It is found by dial number with a name but no
		// GID, and errorPaths shows that creating it throws ConferenceNotStartedException.
		ICMConference planned = (ICMConference) control.getConference("5002", null);
		assertEquals("Planning", planned.getName());
		assertNull(planned.getConfGID());
		// Ends the conference this test created.
		control.terminateConference(gid);
	}

	@Test
	public void answersDirectoryLoginScheduleAndMessages() throws Exception {
		RetrieveUserListResponse users = control.send(new RetrieveUserListRequest(), DirectoryException.class);
		// Users come back grouped in a map; the null key holds the 3 users of the data file.
		// Sending the snapshot timestamp back asks only for changes since then, and with none the
		// DELTA result is empty.
		assertEquals(3, users.getUsers().get(null).size());
		RetrieveUserListRequest since = new RetrieveUserListRequest();
		since.setSnapshotTimestamp(users.getSnapshotTimestamp());
		RetrieveUserListResponse delta = control.send(since, DirectoryException.class);
		assertEquals(XMLAPIConstants.ListResultType.DELTA, delta.getListResultType());
		assertTrue(delta.getUsers().isEmpty());
		RetrieveGlobalAddressBookRequest ip = new RetrieveGlobalAddressBookRequest();
		ip.setQueryType(XMLAPIConstants.GlobalAddressBookQueryType.IP);
		// The type arguments are written out because the result is chained straight into
		// getTerminals. With no assignment target, Java has nothing to infer the response type
		// from.
		assertEquals(3, control.<RetrieveGlobalAddressBookRequest, RetrieveGlobalAddressBookResponse, DirectoryException>send(ip, DirectoryException.class).getTerminals().get(null).size());
		RetrieveGlobalSettingsResponse settings = control.send(new RetrieveGlobalSettingsRequest(), DirectoryException.class);
		assertEquals("8", settings.getGlobalSettings().getDefaultMeetingType().getServicePrefix());
		assertEquals(1, control.<RetrieveDirectoryListRequest, RetrieveDirectoryListResponse, DirectoryException>send(new RetrieveDirectoryListRequest(), DirectoryException.class).getDirectories().size());
		RetrieveVirtualRoomLookAndFeelResponse lookAndFeel = control.send(new RetrieveVirtualRoomLookAndFeelRequest(), DirectoryException.class);
		assertTrue(lookAndFeel.getVirtualRoomVisibility().isPINVisible());

		RetrieveUserRequest byLogin = new RetrieveUserRequest();
		byLogin.setLoginName("alice");
		byLogin.setQueryType(XMLAPIConstants.UserQueryType.VIRTUAL_ROOMS);
		User alice = control.<RetrieveUserRequest, RetrieveUserResponse, DirectoryException>send(byLogin, DirectoryException.class).getUser();
		// Moving the room from number 1001 to 1011 moves its dial number from 81001 to 81011, the
		// room number behind the service prefix 8. Once UserUpdatedNotification arrives for that
		// user, the new number resolves.
		VirtualRoomInfo room = (VirtualRoomInfo) alice.getVirtualRooms()[0];
		room.setNumber("1011");
		UpdateUserRequest update = new UpdateUserRequest();
		update.setUser(alice);
		control.send(update, DirectoryException.class);
		events.await(UserUpdatedNotification.class, n -> "u-alice".equals(n.getUsers().get(0).getID()));
		assertEquals("Alice's room", control.getConference("81011", null).getName());
		// Restores 1001, because the other tests dial 81001 against the same shared data.
		room.setNumber("1001");
		update = new UpdateUserRequest();
		update.setUser(alice);
		control.send(update, DirectoryException.class);

		LoginRequest login = new LoginRequest();
		login.setLoginName("alice@example.com");
		login.setPassword("alice".toCharArray());
		// Passing LoginException as the failure class is what lets the login helper in errorPaths
		// receive FailedLoginException and AccountLockedException.
		LoginResponse loggedIn = control.send(login, LoginException.class);
		assertEquals("Alice", loggedIn.getPerson().getFirstName());

		RetrieveScheduleRequest schedule = new RetrieveScheduleRequest();
		schedule.setEntityType(com.calmelio.ctm.icm.xmlapi.schedule.XMLAPIConstants.EntityType.User);
		schedule.setEntityID("u-bob");
		// The window runs from one hour back (3600000 ms) to two days ahead (2 × 86400000 =
		// 172800000 ms). That product still fits in an int before being added to the long time.
		schedule.setStartTime(System.currentTimeMillis() - 3600000);
		schedule.setEndTime(System.currentTimeMillis() + 2 * 86400000);
		assertEquals(2, ((RetrieveScheduleResponse) control.send(schedule)).getMeetings().length);

		RetrieveSDSListResponse servers = (RetrieveSDSListResponse) control.send(new RetrieveSDSListRequest());
		assertEquals("192.0.2.50", servers.getSDSList()[0].getAddress());
		// A second control registering with icm raises the count to 2. The outgoing notification
		// sent through the pool's control then shows up as an SDSNotification, found by the
		// embedded message's name, with its bytes unchanged after the UTF-8 round trip.
		ICMControl other = (ICMControl) ObjectFactory.getObject("icmcontrol");
		try {
			other.connect(new NetAddress("127.0.0.1", port));
			await("second CTM", () -> ControlTestSupport.connected(other) && 2 == icm.getRegisteredCount());
			String message = "<Message><Name>Ping</Name><Text>hello</Text></Message>";
			OutgoingSDSNotification outgoing = new OutgoingSDSNotification();
			outgoing.setEmbeddedMessage(message.getBytes(StandardCharsets.UTF_8));
			control.send(outgoing);
			SDSNotification relayed = events.await(SDSNotification.class, n -> "Ping".equals(n.getEmbeddedMessageName()));
			assertEquals(message, new String(relayed.getEmbeddedMessage(), StandardCharsets.UTF_8));
		} finally {
			other.destroy();
		}
	}

	@Test
	public void errorPaths() throws Exception {
		// Each case makes a call the shared data rejects and expects one exception type: unknown
		// dial number, wrong PIN, unstarted meeting, bad password, locked account, unknown user
		// and unknown organization.
		try {
			control.getConference("4444", null);
			fail("unknown dial number");
		} catch (ConferenceDialNumberUnknownException e) {
			// expected
		}
		try {
			control.callParticipants("81001", "0000".toCharArray(), new IParticipant[] { participant("Lobby", "2002", "H.323") });
			fail("bad PIN");
		} catch (ConferencePasswordException e) {
			// expected
		}
		Conference planning = new Conference();
		planning.setDialNumber("5002");
		try {
			control.createConference(planning);
			fail("meeting not started");
		} catch (ConferenceNotStartedException e) {
			// expected
		}
		login("alice", "wrong", FailedLoginException.class);
		login("carol", "carol", AccountLockedException.class);
		RetrieveUserRequest nobody = new RetrieveUserRequest();
		nobody.setUserID("u-nobody");
		try {
			control.send(nobody, DirectoryException.class);
			fail("no user");
		} catch (UserNotFoundException e) {
			// expected
		}
		RetrieveUserListRequest elsewhere = new RetrieveUserListRequest();
		elsewhere.setOrganization("org-nowhere");
		try {
			control.send(elsewhere, DirectoryException.class);
			fail("no organization");
		} catch (OrganizationNotFoundException e) {
			// expected
		}
	}

	/**
	 * Compares the exact class, so a FailedLoginException where AccountLockedException is expected
	 * fails, although both are LoginExceptions.
	 */
	private static void login(String name, String password, Class<? extends LoginException> expected) throws Exception {
		LoginRequest login = new LoginRequest();
		login.setLoginName(name);
		login.setPassword(password.toCharArray());
		try {
			control.send(login, LoginException.class);
			fail(name + " logged in");
		} catch (LoginException e) {
			assertEquals(expected, e.getClass());
		}
	}

	private static Participant participant(String name, String address, String protocol) {
		Participant p = new Participant();
		p.setName(name);
		p.setCallingAddress(address);
		p.setProtocol(protocol);
		return p;
	}
}
