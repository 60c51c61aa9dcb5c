package com.calmelio.ctm.servers;

import static com.calmelio.ctm.servers.ControlTestSupport.await;
import static com.calmelio.ctm.servers.ControlTestSupport.connected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.icm.ServerEdition;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.icm.ICMControl;
import com.calmelio.ctm.servers.icm.ICMListenerControl;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.servers.notifications.ServerControlNotification;
import com.calmelio.ctm.servers.notifications.ServerDisconnectedNotification;

import standin.mcu.IcmStandIn;

/**
 * The XML API link (XMLAPIHandler over the NIO engine) as the server pool runs it: connect,
 * register, version check, keep-alive and reconnect against the iCM stand-in, and the listener
 * mode where the iCM dials in.
 */
public class XMLServerControlTest {

	private static IcmStandIn icm;
	private static int port;
	private static ControlTestSupport events;

	@BeforeClass
	public static void start() throws Exception {
		icm = new IcmStandIn();
		port = icm.start(0);
		TestServer.setting("servers", "icm", "127.0.0.1:" + port);
		TestServer.setting("icmcontrol", "keepAlive", "1");
		TestServer.setting("icmlistener", "class", ICMListenerControl.class.getName());
		TestServer.setting("icmlistener", "singleton", "false");
		TestServer.start();
		events = ControlTestSupport.listen(ServerControlNotification.class);
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		icm.stop();
	}

	@Test
	public void connectsKeepsAliveAndReconnects() throws Exception {
		ICMControl control = ControlTestSupport.control(IServer.Type.ICM);
		events.await(ServerConnectedNotification.class, n -> n.getServerType() == IServer.Type.ICM);
		assertEquals(1, icm.getRegisteredCount());
		assertEquals("8.0.0.1", control.getServerVersion());
		assertEquals(ServerEdition.ENTERPRISE, control.getServerEdition());

		int checks = icm.getRequestCount("Retrieve_Server_Version_Request");
		Thread.sleep(1100);
		control.checkConnection();
		assertTrue(icm.getRequestCount("Retrieve_Server_Version_Request") > checks);

		icm.stop();
		events.await(ServerDisconnectedNotification.class, n -> n.getServerType() == IServer.Type.ICM);
		icm.start(port);
		await("reconnect", () -> {
			control.checkConnection();
			return connected(control);
		});
		events.await(ServerConnectedNotification.class, n -> n.getServerType() == IServer.Type.ICM);
		await("registered again", () -> icm.getRegisteredCount() == 1);
	}

	@Test
	public void listensForTheICM() throws Exception {
		int listenPort;
		try (ServerSocket probe = new ServerSocket(0)) {
			listenPort = probe.getLocalPort();
		}
		ICMListenerControl control = (ICMListenerControl) ObjectFactory.getObject("icmlistener");
		IcmStandIn dialler = new IcmStandIn();
		try {
			control.setLocalPort(listenPort);
			control.setLocalAddress(new NetAddress("127.0.0.1"));
			control.connect(new NetAddress("127.0.0.1"));
			dialler.dial("127.0.0.1", listenPort);
			await("iCM dialled in", () -> connected(control) && null != control.getServerEdition());
			assertEquals(ServerEdition.ENTERPRISE, control.getServerEdition());
			assertEquals("Alice's room", control.getConference("81001", null).getName());
		} finally {
			dialler.stop();
			control.destroy();
		}
	}
}
