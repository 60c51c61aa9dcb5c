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

import standin.sametime.CommunityServer;

public class STWebConnectorTest {

	private static CommunityServer community;

	@BeforeClass
	public static void start() throws Exception {
		community = new CommunityServer(0);
		TestServer.setting("sametimeconnector", "enabled", "true");
		TestServer.setting("sametimeconnector", "serveraddress", "localhost:" + community.getPort());
		TestServer.setting("sametimeconnector", "serverport", String.valueOf(community.getPort()));
		TestServer.setting("sametimeconnector", "externalname", "http://sd.example/scopia/");
		TestServer.setting("sametimeconnector", "dynamicmeetingids", "true");
		TestServer.setting("sametimeconnector", "meetingprefix", "77");
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		community.close();
	}

	@Test
	public void publishesMeetingAttributesOnNewPlace() throws Exception {
		Map<Integer, String> attributes = createPlace("place1", 7);
		assertTrue(attributes.get(1), attributes.get(1).matches("77\\d+"));
		assertEquals("http://sd.example/scopia/mini", attributes.get(2));
		assertEquals("false", attributes.get(5));
	}

	@Test
	public void textFromAClientBecomesTheChairVideoState() throws Exception {
		createPlace("place2", 7);
		URL text = new URL("http://localhost:" + community.getPort() + "/text?place=place2&type=138000&text=video-off");
		text.openStream().close();
		assertEquals("video-off", waitForAttributes("place2", 8).get(8));
	}

	private static Map<Integer, String> createPlace(String place, int attributes) throws Exception {
		STWebConnector connector = (STWebConnector) ObjectFactory.getObject("sametimeconnector");
		for (int i = 0; i < 100 && !connector.getConnectionStatus().isConnected(); i++) {
			Thread.sleep(50);
		}
		community.createPlace(place, "jdoe", "Jane Doe");
		return waitForAttributes(place, attributes);
	}

	private static Map<Integer, String> waitForAttributes(String place, int count) throws InterruptedException {
		Map<Integer, String> attributes = null;
		for (int i = 0; i < 100; i++) {
			attributes = community.getActivities(place).get(138000);
			if (null != attributes && attributes.size() >= count) {
				break;
			}
			Thread.sleep(50);
		}
		return attributes;
	}
}
