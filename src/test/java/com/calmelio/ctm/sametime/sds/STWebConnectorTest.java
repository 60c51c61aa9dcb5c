/*
 * Starts a CommunityServer and an IcmStandIn and points the icm server and the sametimeconnector
 * settings at them, with an external name and meeting prefix 77. It then starts TestServer and
 * waits until the connector is connected and the directory is synchronized. Each test creates a
 * place on the community server and polls that place's activity 138000 for the attributes the
 * connector publishes. Attribute 1 holds the meeting ID. Tests set the dynamic meeting ID mode
 * themselves because the connector is shared.
 */
package com.calmelio.ctm.sametime.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.directory.DirectoryStatus;
import com.calmelio.ctm.httpapi.sds.Helper;

import standin.mcu.IcmStandIn;
import standin.sametime.CommunityServer;

/** The Sametime connector against the community stand-in, with the iCM stand-in's directory. */
public class STWebConnectorTest {

	private static CommunityServer community;
	private static IcmStandIn icm;
	private static STWebConnector connector;

	@BeforeClass
	public static void start() throws Exception {
		community = new CommunityServer(0);
		icm = new IcmStandIn();
		TestServer.setting("servers", "icm", "localhost:" + icm.start(0));
		TestServer.setting("sametimeconnector", "enabled", "true");
		TestServer.setting("sametimeconnector", "serveraddress", "localhost:" + community.getPort());
		TestServer.setting("sametimeconnector", "serverport", String.valueOf(community.getPort()));
		TestServer.setting("sametimeconnector", "externalname", "http://sd.example/scopia/");
		TestServer.setting("sametimeconnector", "meetingprefix", "77");
		TestServer.start();
		connector = (STWebConnector) ObjectFactory.getObject("sametimeconnector");
		TestServer.await("the community connection and the directory synchronization", () -> connector.getConnectionStatus().isConnected()
				&& DirectoryStatus.SynchronizationState.SYNCHRONIZED == Helper.Tools.getDirectoryMgr().getDirectoryStatus().getSynchronizationState());
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		community.close();
		icm.stop();
	}

	@Test
	public void publishesTheCreatorsVirtualRoomForANewPlace() throws Exception {
		connector.setDynamicMeetingIDs(false);
		// the creator comes from the meeting servlet, the community resolves it to a login, the
		// directory gives that user's first virtual room
		Map<Integer, String> attributes = createPlace("place1", "alice", "Alice Archer");
		assertEquals("1001", attributes.get(1));
		// The URL is the configured external name followed by mini.
		assertEquals("http://sd.example/scopia/mini", attributes.get(2));
		assertEquals("false", attributes.get(5));
	}

	@Test
	public void dynamicMeetingIDsCarryThePrefix() throws Exception {
		connector.setDynamicMeetingIDs(true);
		Map<Integer, String> attributes = createPlace("place2", "nobody", "No Body");
		// With dynamic IDs, attribute 1 is the prefix 77 followed by digits, not the creator's
		// room number.
		assertTrue(attributes.get(1), attributes.get(1).matches("77\\d+"));
	}

	@Test
	public void creatorWithoutARoomOrUnknownGetsNoAttributes() throws Exception {
		connector.setDynamicMeetingIDs(false);
		// Neither a creator without a virtual room nor an unknown one sets attribute 1.
		assertEquals(null, createPlace("place3", "carol", "Carol Cole").get(1));
		assertEquals(null, createPlace("place4", "stranger", "Some Stranger").get(1));
	}

	@Test
	public void textFromAClientBecomesTheChairVideoState() throws Exception {
		connector.setDynamicMeetingIDs(true);
		createPlace("place5", "alice", "Alice Archer");
		// A text of type 138000 sent to place5 over the community server's HTTP endpoint must come
		// back as attribute 8, so the wait asks for at least eight attributes.
		new URL("http://localhost:" + community.getPort() + "/text?place=place5&type=138000&text=video-off").openStream().close();
		assertEquals("video-off", waitForAttributes("place5", 8).get(8));
	}

	private static Map<Integer, String> createPlace(String place, String creator, String name) throws Exception {
		community.createPlace(place, creator, name);
		// A new place's values are read once its activity has at least seven attributes.
		return waitForAttributes(place, 7);
	}

	/**
	 * Polls the place's 138000 activity up to 30 times, 50 ms apart, about 1.5 seconds in all. It
	 * returns the last map seen even when that map is null or holds fewer than count entries, so a
	 * timeout shows up as a failing assertion.
	 */
	private static Map<Integer, String> waitForAttributes(String place, int count) throws InterruptedException {
		Map<Integer, String> attributes = null;
		for (int i = 0; i < 30; i++) {
			attributes = community.getActivities(place).get(138000);
			if (null != attributes && attributes.size() >= count) {
				break;
			}
			Thread.sleep(50);
		}
		return attributes;
	}
}
