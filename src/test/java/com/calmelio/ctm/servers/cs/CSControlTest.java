/*
 * Gives each test its own CSStandIn and CSControl. connect() builds both, registers listeners that
 * append event and chat notifications to one shared list, and waits until connected; disconnect()
 * destroys both. The listeners are registered before connect so that notifications sent as the
 * link comes up reach the list. Tests call the control synchronously and check the result on the
 * server side through getState. Notifications are checked by polling the list with has(). Tests
 * needing a password-protected server start a second CSStandIn and control inside a try and
 * release both in finally.
 */
package com.calmelio.ctm.servers.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.conference.IAlias;
import com.calmelio.ctm.conference.IConference;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.conference.errors.ConferenceAlreadyExistException;
import com.calmelio.ctm.conference.errors.ConferenceCapacityException;
import com.calmelio.ctm.conference.errors.ConferenceNotFoundException;
import com.calmelio.ctm.conference.sds.ConferenceInfo;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.net.RegistrationStatus;
import com.calmelio.ctm.nio.selectors.SelectorMgrFactoryImpl;
import com.calmelio.ctm.servers.errors.LicenseException;
import com.calmelio.ctm.servers.errors.ServerPasswordException;
import com.calmelio.ctm.servers.gk.Gatekeeper;
import com.calmelio.ctm.servers.cs.notifications.CSCalloutStatusChangedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSChatMessageReceivedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientJoinedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientLeftNotification;
import com.calmelio.ctm.servers.cs.notifications.CSConferenceCreatedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSConferenceTerminatedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSEventNotification;
import com.calmelio.ctm.streaming.StreamMedia;

import standin.cs.CSStandIn;
import standin.cs.CSState;

/** CSControl over the NIO telnet client against the conference server stand-in. */
public class CSControlTest {

	private CSStandIn cs;
	private CSControl control;
	/**
	 * A copy-on-write list lets the test thread stream it with has() while listeners keep
	 * appending.
	 */
	private final List<Object> events = new CopyOnWriteArrayList<>();

	@Before
	public void connect() throws Exception {
		// The second argument is null here, unlike the servers built with a password in the error
		// and logging tests.
		cs = new CSStandIn(0, null);
		control = newControl();
		control.registerEventListener(events::add, CSEventNotification.class);
		control.registerEventListener(events::add, CSChatMessageReceivedNotification.class);
		control.connect(new NetAddress("localhost", cs.getPort()));
		TestServer.await("the CS connection", () -> control.getConnectionStatus().isConnected());
	}

	@After
	public void disconnect() {
		control.destroy();
		cs.close();
	}

	@Test
	public void conferenceIsCreatedLockedListedAndTerminated() throws Exception {
		ConferenceInfo conf = conference(1001, 0);
		conf.setPassword("4321");
		conf.setCustomData(Collections.singletonMap("meeting", "m1"));
		assertEquals("1001", control.createConference(conf));
		control.lockConference("1001");

		IConference listed = single(control.listConferences());
		assertEquals("Weekly", listed.getName());
		assertTrue(listed.isLocked());
		// The conference password comes back as the custom data entry pin, beside the caller's own
		// entry. Password 4321 and customData meeting=m1 read back as pin=4321 and meeting=m1.
		assertEquals("4321", control.getCustomData(1001).get("pin"));
		assertEquals("m1", control.getCustomData(1001).get("meeting"));
		assertTrue(cs.getState().getConference(1001).isActive());
		// A listener registered after the conference exists still receives its
		// CSConferenceCreatedNotification, flagged isCatchUp, so late listeners learn of
		// conferences already running.
		List<CSConferenceCreatedNotification> replayed = new CopyOnWriteArrayList<>();
		control.registerEventListener(replayed::add, CSConferenceCreatedNotification.class);
		TestServer.await("the replayed conference", () -> !replayed.isEmpty());
		assertTrue(replayed.get(0).isCatchUp());
		assertEquals(1001, replayed.get(0).getConfID());

		// After terminate, listConferences is empty. Both the created and the terminated
		// notifications must then reach the shared list.
		control.terminateConference("1001");
		assertTrue(control.listConferences().isEmpty());
		TestServer.await("the conference notifications", () -> has(CSConferenceCreatedNotification.class) && has(CSConferenceTerminatedNotification.class));
	}

	@Test
	public void participantsAreCalledMutedMessagedStreamedAndDropped() throws Exception {
		control.createConference(conference(1002, 0));
		// The first call-out of a fresh server gets ID 1. The listed calling address loses the
		// TEL: prefix, so TEL:5551234 lists as 5551234.
		IParticipant called = control.callParticipant("1002", h323(1002, "TEL:5551234"));
		assertEquals("1", called.getCalloutID());

		IParticipant listed = single(control.listParticipants("1002"));
		assertEquals("5551234", listed.getCallingAddress());
		control.muteParticipant("1002", listed);
		// Muting is checked on the server side, in the client list held by getState.
		assertTrue(cs.getState().getClients(1002).get(0).isMuted());

		control.sendClientMessage(1002, CSUtils.HeraldMessages.streamingStarted());
		control.sendChatMessage(1002, listed.getCUID(), null, "hello all");
		// One client message plus one chat message make the 2 messages the conference stores.
		assertEquals(2, cs.getState().getConference(1002).getMessages().size());

		// With the flag true, the count is 2 once streaming has started beside the one called
		// participant.
		control.startStreaming(1002, new StreamMedia("127.0.0.2", "m2", 5004, 5006, 0), null);
		assertEquals(2, control.getParticipantCount(1002, true));
		// Most gateway-mode arguments are null or empty here. Its call-out reports status under
		// the user ID Desktop Server, which is what the await looks for.
		control.activateGatewayMode(1002, "TEL:7000@127.0.0.3", null, null, null, null, new String[0], "384", null, null, null, true, false, null, null);
		TestServer.await("the gateway call-out status", () -> events.stream().anyMatch(e -> e instanceof CSCalloutStatusChangedNotification
			&& "Desktop Server".equals(((CSCalloutStatusChangedNotification)e).getUserID())));

		// After the drop, the count with the flag false is 0. The joined, left and chat
		// notifications must all have reached the list.
		control.dropParticipant("1002", listed);
		assertEquals(0, control.getParticipantCount(1002, false));
		TestServer.await("the client notifications", () -> has(CSClientJoinedNotification.class) && has(CSClientLeftNotification.class) && has(CSChatMessageReceivedNotification.class));
	}

	@Test
	public void licenceVersionNicsAndServerConfiguration() throws Exception {
		// A fresh server reports a licence with no H.323 seats, no options and no demo flag. The
		// error test relies on this when it asks for an H.323 option.
		ICSLicense license = control.getLicense();
		assertEquals(0, license.getH323Seats());
		assertEquals(0, license.listOptions().length);
		assertFalse(license.isDemo());
		assertEquals(CSState.VERSION, control.getServerVersion());
		assertTrue(control.getNICs().length > 0);

		CSConfig config = new CSConfig();
		config.setGatekeeper(new Gatekeeper("127.0.0.1"));
		config.setAlias(IAlias.Type.E164, "5000");
		config.setH323PortsRange(new int[] {31000, 31999});
		control.configureServer(config, control.getServerConfig());
		ICSConfig stored = (ICSConfig)control.getServerConfig();
		assertEquals("127.0.0.1:1719", stored.getGatekeeper().getPublicAddress().toString());
		assertEquals(31999, stored.getH323PortsRange()[1]);
		assertEquals(RegistrationStatus.Status.REGISTERED, control.getRegistrationStatus(stored.getGatekeeper()).getStatus());

		control.createConference(conference(1003, 0));
		// The raw command line is passed through as it stands. The alias it adds lets
		// getConferenceID map 7003 back to conference 1003.
		control.sendCommand("gkep-alias -c 1003 \"TEL:7003\" -t 0");
		assertEquals("1003", control.getConferenceID("7003", null));
	}

	@Test
	public void serverErrorsBecomeTheirExceptions() throws Exception {
		try {
			// The server's own error text stays in the exception message. Terminating the same
			// missing conference returns normally.
			control.lockConference("999");
			fail("locked a missing conference");
		}
		catch (ConferenceNotFoundException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ERROR 65: bad conference id"));
		}
		control.terminateConference("999");	// a missing conference counts as terminated

		// With maxParticipants 1, creating the same ID again fails as a duplicate, and the second
		// call fails on capacity because the first call filled the single place. Conferences
		// created above with 0 did take calls.
		control.createConference(conference(1004, 1));
		try {
			control.createConference(conference(1004, 1));
			fail("created a conference twice");
		}
		catch (ConferenceAlreadyExistException e) {
			// expected
		}
		control.callParticipant("1004", h323(1004, "TEL:1"));
		try {
			control.callParticipant("1004", h323(1004, "TEL:2"));
			fail("called past the conference's maximum");
		}
		catch (ConferenceCapacityException e) {
			// expected
		}

		// One control makes two connect attempts. The wrong password yields
		// ServerPasswordException. The right password with H.323 required as a minimum licensed
		// option yields LicenseException, since the licence test shows these servers list no
		// options.
		CSStandIn locked = new CSStandIn(0, "secret");
		CSControl other = newControl();
		try {
			other.connect(new NetAddress("localhost", locked.getPort()), null, "wrong".toCharArray());
			TestServer.await("the password error", () -> other.getConnectionStatus().getConnectionError() instanceof ServerPasswordException);
			other.setMinLicensedOptions("H.323");
			other.connect(new NetAddress("localhost", locked.getPort()), null, "secret".toCharArray());
			TestServer.await("the licence error", () -> other.getConnectionStatus().getConnectionError() instanceof LicenseException);
		}
		finally {
			other.destroy();
			locked.close();
		}
	}

	@Test
	public void telnetPasswordStaysOutOfTheDebugLog() throws Exception {
		List<String> logged = new CopyOnWriteArrayList<>();
		// Records the raw message text of every record the logger passes at FINE and above.
		Handler handler = new Handler() {
			public void publish(LogRecord record) { logged.add(record.getMessage()); }
			public void flush() {}
			public void close() {}
		};
		Logger logger = Logger.getLogger("com.calmelio.ctm");
		// The old level is saved, then restored and the handler removed in finally, so FINE
		// logging does not carry into later tests.
		Level level = logger.getLevel();
		logger.setLevel(Level.FINE);
		logger.addHandler(handler);
		CSStandIn locked = new CSStandIn(0, "secret");
		CSControl other = newControl();
		try {
			other.connect(new NetAddress("localhost", locked.getPort()), null, "secret".toCharArray());
			TestServer.await("the CS connection", () -> other.getConnectionStatus().isConnected());
			// The first assertion proves the password exchange was logged at all, so the second,
			// that the password value itself never appears, cannot pass merely because nothing was
			// logged.
			assertTrue(logged.stream().anyMatch(m -> m.contains("password")));
			assertFalse(logged.stream().anyMatch(m -> m.contains("secret")));
		}
		finally {
			logger.removeHandler(handler);
			logger.setLevel(level);
			other.destroy();
			locked.close();
		}
	}

	/**
	 * Controls built here run outside any server pool, so the selector factory and timeout are set
	 * by hand.
	 */
	private static CSControl newControl() {
		CSControl control = new CSControl();
		control.setSelectorMgrFactory(new SelectorMgrFactoryImpl());
		control.setTimeout(5);
		return control;
	}

	private static ConferenceInfo conference(int id, int maxParticipants) {
		ConferenceInfo conf = new ConferenceInfo();
		conf.setConferenceID(id);
		conf.setName("Weekly");
		conf.setMaxParticipants(maxParticipants);
		return conf;
	}

	private static Participant h323(int confID, String address) {
		Participant participant = new Participant();
		participant.setConferenceID(confID);
		participant.setProtocol("H.323");
		participant.setCallingAddress(address);
		return participant;
	}

	/**
	 * Scans every notification collected so far, by runtime type, subclasses included.
	 */
	private boolean has(Class<?> type) {
		return events.stream().anyMatch(type::isInstance);
	}

	/**
	 * Fails, with the collection's contents as the message, unless there is exactly one item, and
	 * then returns that item.
	 */
	private static <T> T single(Collection<T> items) {
		assertEquals(String.valueOf(items), 1, items.size());
		return items.iterator().next();
	}
}
