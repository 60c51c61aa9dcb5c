/*
 * Boots one TestServer for the whole class, with its server list pointed at an IcmStandIn on a
 * free port and a keep-alive and listener class set beforehand. One ControlTestSupport, shared by
 * every test, then collects ServerControlNotification events, and the tests wait on them with
 * predicates. The reconnect test uses the control the pool created, found by server type. The TLS
 * and listener tests build their own controls through ObjectFactory and destroy them in finally
 * blocks. The last test runs no pool at all: it drives an NIOSocketConnector on its own selector
 * against a plain ServerSocket that never accepts.
 */
package com.calmelio.ctm.servers;

import static com.calmelio.ctm.TestServer.await;
import static com.calmelio.ctm.servers.ControlTestSupport.connected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.directory.DirectoryManager;
import com.calmelio.ctm.directory.DirectoryStatus;
import com.calmelio.ctm.icm.ServerEdition;
import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.nio.channels.NIOSocketConnector;
import com.calmelio.ctm.nio.channels.SingleThreadSelectorManager;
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

	/**
	 * Shared by all tests; the port it binds in start() is what the servers setting points at.
	 */
	private static IcmStandIn icm;
	private static ControlTestSupport events;

	@BeforeClass
	public static void start() throws Exception {
		icm = new IcmStandIn();
		TestServer.setting("servers", "icm", "127.0.0.1:" + icm.start(0));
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
		// The await compares the control by identity, so a connect notification for any other
		// control cannot satisfy it.
		ICMControl control = ControlTestSupport.control(IServer.Type.ICM);
		events.await(ServerConnectedNotification.class, n -> n.getServerControl() == control);
		assertEquals(1, icm.getRegisteredCount());
		assertEquals("8.0.0.1", control.getServerVersion());
		assertEquals(ServerEdition.ENTERPRISE, control.getServerEdition());

		// Takes a snapshot of the version requests seen so far. After the 1100 ms pause,
		// checkConnection must push the count above that snapshot, which is how the keep-alive
		// probe is observed.
		int checks = icm.getRequestCount("Retrieve_Server_Version_Request");
		Thread.sleep(1100);
		control.checkConnection();
		assertTrue(icm.getRequestCount("Retrieve_Server_Version_Request") > checks);

		// dropConnections closes the link from the IcmStandIn's side. The disconnect notification
		// is matched by server ID rather than by control, and the DISCONNECTED state is then
		// polled on its own.
		icm.dropConnections();
		events.await(ServerDisconnectedNotification.class, n -> n.getServerID() == control.getServerID());
		await("disconnected", () -> ConnectionStatus.State.DISCONNECTED == control.getConnectionStatus().getConnectionState());
		// Only once the state is DISCONNECTED is checkConnection called to reconnect. Waiting for
		// a registered count of exactly 1 shows that the link registered once again after the
		// drop.
		control.checkConnection();
		events.await(ServerConnectedNotification.class, n -> n.getServerControl() == control);
		await("registered again", () -> icm.getRegisteredCount() == 1);
	}

	@Test
	public void connectsOverTLS() throws Exception {
		// keytool writes a new RSA key pair into the data directory's keystore. Closing its stdin
		// means it reads end-of-input instead of waiting at a prompt, and requiring exit code 0
		// stops the test here if key generation fails.
		String keystore = new File(TestServer.dataDir(), "sds.keystore").getPath();
		// the default SSL context's keystore: ${ctm.data.dir}/sds.keystore, password set by ctm.keystore.password
		System.setProperty("ctm.keystore.password", "changeit");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "icm", "-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", keystore, "-storetype", "JKS",
				"-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
		keytool.getOutputStream().close();
		assertEquals(0, keytool.waitFor());
		// The same keystore file serves both the TLS IcmStandIn's key and the control's default
		// context.
		IcmStandIn tls = new IcmStandIn();
		tls.setTLS(keystore, "changeit");
		// This control is connected by hand rather than by the pool. setForceTLS is set before
		// connect, and the finally block destroys the control even when the await times out.
		ICMControl control = (ICMControl) ObjectFactory.getObject("icmcontrol");
		try {
			control.setForceTLS(true);
			control.connect(new NetAddress("127.0.0.1", tls.start(0)));
			// Waiting for a server edition as well as the connected state means the exchange after
			// the handshake has finished. isSecured then has to report the link as secured.
			await("TLS connection", () -> connected(control) && null != control.getServerEdition());
			assertTrue(control.getConnectionStatus().isSecured());
		} finally {
			control.destroy();
			tls.stop();
		}
	}

	@Test
	public void listensForTheICM() throws Exception {
		// freePort supplies the port the listener control binds, and the dialler connects to that
		// same port, so here the control waits and the IcmStandIn initiates the link.
		int listenPort = TestServer.freePort();
		ICMListenerControl control = (ICMListenerControl) ObjectFactory.getObject("icmlistener");
		IcmStandIn dialler = new IcmStandIn();
		try {
			control.setLocalPort(listenPort);
			control.setLocalAddress(new NetAddress("127.0.0.1"));
			// The NetAddress passed to connect carries no port; the listening port is the one
			// given to setLocalPort.
			control.connect(new NetAddress("127.0.0.1"));
			dialler.dial("127.0.0.1", listenPort);
			// A non-null edition shows the dialled-in link has finished its exchange. The lookup
			// by dial number then runs over that link.
			await("iCM dialled in", () -> connected(control) && null != control.getServerEdition());
			assertEquals(ServerEdition.ENTERPRISE, control.getServerEdition());
			assertEquals("Alice's room", control.getConference("81001", null).getName());
			// the dial-in also resynchronises the directory: let it end before the link closes
			DirectoryManager directory = (DirectoryManager) ObjectFactory.getObject("directorymgr");
			await("directory synchronized over the dial-in", () -> 0 < dialler.getRequestCount("Retrieve_Virtual_Room_LookAndFeel_Request")
					&& DirectoryStatus.SynchronizationState.SYNCHRONIZED == directory.getDirectoryStatus().getSynchronizationState());
		} finally {
			dialler.stop();
			control.destroy();
		}
	}

	@Test
	public void disconnectEndsAPendingConnectAtOnce() throws Exception {
		// a server that accepts nothing: once its backlog is full, a new connect stays pending
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// Three client sockets, each allowed 300 ms, are meant to fill the backlog of 1. Attempts
		// that time out are swallowed, and every socket opened is closed in finally.
		Socket[] queued = new Socket[3];
		// A selector of its own; it is initialised before the connector uses it and destroyed last
		// in finally.
		SingleThreadSelectorManager selector = new SingleThreadSelectorManager();
		selector.init();
		// Both hooks are left empty, because the test measures only how long connect keeps
		// waiting.
		NIOSocketConnector connector = new NIOSocketConnector() {
			protected void afterConnect() {
			}

			protected void beforeDisconnect(Exception error) {
			}
		};
		connector.setSelectorManager(selector);
		// The timeout is set high so that a connect ending only through its own timeout would
		// overrun the 5000 ms bound checked below.
		connector.setTimeout(20000);
		try {
			for (int i = 0; i < queued.length; i++) {
				queued[i] = new Socket();
				try {
					queued[i].connect(new InetSocketAddress("127.0.0.1", server.getLocalPort()), 300);
				} catch (Exception e) {
					// backlog full
				}
			}
			// connect blocks, so it runs on its own thread; the exception it may throw when
			// disconnect cuts it off is expected.
			Thread connect = new Thread(() -> {
				try {
					connector.connect("127.0.0.1", server.getLocalPort());
				} catch (Exception e) {
					// the disconnect ends it
				}
			});
			connect.start();
			// The 500 ms pause lets the thread reach the pending connect before disconnect runs.
			// The clock starts only after the pause, so the 5000 ms bound covers just the
			// disconnect and join. For example, a join returning 200 ms after disconnect gives an
			// elapsed time of about 200 ms, well under 5000.
			Thread.sleep(500);
			long start = System.currentTimeMillis();
			connector.disconnect();
			connect.join(10000);
			assertTrue("connect still waiting", System.currentTimeMillis() - start < 5000);
		} finally {
			for (Socket socket : queued) {
				if (null != socket) {
					socket.close();
				}
			}
			server.close();
			selector.destroy();
		}
	}
}
