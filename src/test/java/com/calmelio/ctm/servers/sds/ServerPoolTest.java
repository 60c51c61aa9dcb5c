/*
 * Checks the server pool that TestServer.start builds from the settings, using a CSStandIn as the
 * conference server. start opens the CS on any port and points servers/cs at it, together with the
 * source E.164, an XMPP address and one additional command. The tests then inspect the commands
 * the CS recorded through received. The first test waits for the configuration, restarts the CS on
 * the same port and waits for the disconnect and reconnect notifications. The others check that an
 * updated server keeps its XMPP address and that IPv6 addresses parse.
 */
package com.calmelio.ctm.servers.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.conference.IAlias;
import com.calmelio.ctm.core.events.EventMgr;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.Server;
import com.calmelio.ctm.servers.cs.ConferenceServer;
import com.calmelio.ctm.servers.cs.ICSConfig;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.servers.notifications.ServerControlNotification;
import com.calmelio.ctm.servers.notifications.ServerDisconnectedNotification;

import standin.cs.CSStandIn;

/** The pool started by the web application connects, configures and reconnects the conference server stand-in. */
public class ServerPoolTest {

	/**
	 * Replaced by a new instance during the restart test, so stop closes whichever instance is
	 * current.
	 */
	private static CSStandIn cs;

	@BeforeClass
	public static void start() throws Exception {
		cs = new CSStandIn(0, null);
		TestServer.setting("servers", "cs", "localhost:" + cs.getPort());
		// E.164 5000 is expected to reach the CS as the command gkep-alias "TEL:5000" -t 0.
		TestServer.setting("servers", "sourcee164", "5000");
		TestServer.setting("servers", "xmpp", "127.0.0.1:5222");
		// The value of cmd1 is expected to reach the CS verbatim as https-forward-host on.
		TestServer.setting("additional server commands", "cmd1", "https-forward-host on");
		TestServer.setting("serverpool", "timerinterval", "5000");
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		cs.close();
	}

	@Test
	public void conferenceServerIsConfiguredAndReconnectedAfterARestart() throws Exception {
		IServerPool pool = (IServerPool)ObjectFactory.getObject("serverpool");
		assertEquals(1, pool.listServers(IServer.Type.CS).size());
		IServer server = pool.listServers(IServer.Type.CS).iterator().next();
		List<Object> notifications = new CopyOnWriteArrayList<>();
		((EventMgr)ObjectFactory.getObject("eventmgr")).addEventListener(notifications::add, ServerControlNotification.class);
		// The alias command is part of the condition because being connected alone does not yet
		// mean the configuration has been sent.
		TestServer.await("the configured CS connection", () -> server.getServerControl().getConnectionStatus().isConnected() && received(cs, "gkep-alias \"TEL:5000\" -t 0"));
		assertTrue(received(cs, "server-info") && received(cs, "gkep-alias -s") && received(cs, "h323-ports") && received(cs, "gatekeeper on"));
		assertTrue(received(cs, "xmpp-forward-host 127.0.0.1:5222") && received(cs, "xmpp-forward-host on") && received(cs, "https-forward-host on"));

		// The new CSStandIn must listen on the same port, because the pool still holds the
		// configured address.
		int port = cs.getPort();
		cs.close();
		TestServer.await("the disconnect notification", () -> notifications.stream().anyMatch(ServerDisconnectedNotification.class::isInstance));
		cs = new CSStandIn(port, null);
		// Requires the latest notification to be ServerConnectedNotification and gatekeeper on to
		// reach the new instance, which shows the configuration was sent again.
		TestServer.await("the reconnect and its configuration", () -> notifications.get(notifications.size() - 1) instanceof ServerConnectedNotification && received(cs, "gatekeeper on"));
		assertTrue(server.getServerControl().getConnectionStatus().isConnected());
	}

	@Test
	public void anUpdatedConferenceServerKeepsTheXMPPServer() throws Exception {
		IServerPool pool = (IServerPool)ObjectFactory.getObject("serverpool");
		ConferenceServer update = new ConferenceServer("localhost:" + cs.getPort());
		update.setAlias(IAlias.Type.E164, "5000");
		pool.updateServer(update);
		IServer after = pool.listServers(IServer.Type.CS).iterator().next();
		assertEquals("127.0.0.1", ((ICSConfig)after.getServerConfig()).getXMPPServer().getPublicAddress().getHost());
	}

	@Test
	public void serverAddressesMayBeIPv6() {
		// A bracketed IPv6 address keeps its own port, 17641, instead of the default 3336.
		assertEquals(new NetAddress("::1", 17641), Server.parseAddressString("[::1]:17641", 3336));
		// A bare IPv6 address gets the default 3336; its colons are not read as a port separator.
		assertEquals(new NetAddress("fe80::1", 3336), Server.parseAddressString("fe80::1", 3336));
	}

	/**
	 * Matches recorded lines that end in "> " followed by the command, so any prefix before that
	 * marker is ignored.
	 */
	private static boolean received(CSStandIn cs, String command) {
		return cs.getCommands().stream().anyMatch(line -> line.endsWith("> " + command));
	}
}
