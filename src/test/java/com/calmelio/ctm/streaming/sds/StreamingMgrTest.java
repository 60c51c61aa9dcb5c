/*
 * Starts a StreamingStandIn on its own SingleThreadSelectorManager at a free port and points
 * servers/streaming at it. It also gives the cs and recording servers free ports that nothing here
 * opens. After TestServer.start it fetches the streaming manager and the streaming server's
 * control from the pool, then waits for the connection. The tests check that a missing licence is
 * reported by both, and check the webcast servlet's status codes.
 */
package com.calmelio.ctm.streaming.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.nio.channels.SingleThreadSelectorManager;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.IServerPool;
import com.calmelio.ctm.servers.streaming.IStreamingServerControl;
import com.calmelio.ctm.streaming.errors.StreamingLicenseNotFoundException;

import standin.streaming.StreamingStandIn;

/** Webcast: the streaming manager and the webcast servlet against the streaming server stand-in. */
public class StreamingMgrTest {

	private static StreamingMgr mgr;
	private static IStreamingServerControl control;

	@BeforeClass
	public static void start() throws Exception {
		SingleThreadSelectorManager selectorMgr = new SingleThreadSelectorManager();
		// The selector manager is initialised before StreamingStandIn receives it.
		selectorMgr.init();
		StreamingStandIn standIn = new StreamingStandIn(selectorMgr);
		int port = TestServer.freePort();
		standIn.setPort(port);
		standIn.setAddress("127.0.0.1");
		// Port and address are set first, and listening must begin before TestServer.start so the
		// pool finds the server up.
		standIn.startListening();
		TestServer.setting("servers", "streaming", "127.0.0.1:" + port);
		TestServer.setting("servers", "cs", "127.0.0.1:" + TestServer.freePort());
		TestServer.setting("servers", "recording", "127.0.0.1:" + TestServer.freePort());
		TestServer.start();
		mgr = (StreamingMgr) ObjectFactory.getObject("streamingmgr");
		// The first server of type STREAMING, the only one configured here.
		IServer server = ((IServerPool) ObjectFactory.getObject("serverpool")).listServers(IServer.Type.STREAMING).iterator().next();
		control = (IStreamingServerControl) server.getServerControl();
		TestServer.await("the streaming server connection", () -> control.getConnectionStatus().isConnected());
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void streamingServerReportsNoLicence() throws Exception {
		try {
			control.getLicense();
			fail("the streaming server has a licence");
		} catch (StreamingLicenseNotFoundException e) {
			// NO_LICENSE
		}
		// With no licence on the server, the manager reports null instead of throwing as the
		// control does.
		assertNull(mgr.getStreamingLicense());
	}

	@Test
	public void movieOfAMeetingWithoutAStreamIsNotFound() throws Exception {
		// The extension decides the answer: .mov for meeting 1001, which has no stream, gives 404,
		// while .txt is refused with 415.
		assertEquals(404, status("/webcast/1001.mov"));
		assertEquals(415, status("/webcast/1001.txt"));
	}

	private static int status(String path) throws Exception {
		// Only the status is read; the response body is left unread.
		return ((HttpURLConnection) new URL(TestServer.baseURL() + path).openConnection()).getResponseCode();
	}
}
