package com.calmelio.ctm.sametime.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		STWebConnector connector = (STWebConnector) ObjectFactory.getObject("sametimeconnector");
		for (int i = 0; i < 100 && !connector.getConnectionStatus().isConnected(); i++) {
			Thread.sleep(50);
		}
		community.createPlace("place1", "jdoe", "Jane Doe");
		Map<Integer, String> attributes = null;
		for (int i = 0; i < 100; i++) {
			attributes = community.getActivities("place1").get(138000);
			if (null != attributes && attributes.size() == 7) {
				break;
			}
			Thread.sleep(50);
		}
		System.out.println(community.getActivities("place1"));
		assertTrue(attributes.get(1).startsWith("77"));
		assertEquals("http://sd.example/scopia/mini", attributes.get(2));
	}
}
