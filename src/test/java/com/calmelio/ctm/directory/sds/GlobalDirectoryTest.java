/*
 * Starts an IcmStandIn on a free port, names it in the servers/icm setting, starts the server and
 * waits until the global directory reports SYNCHRONIZED. It then keeps the directory agent for the
 * default organization, null. The tests read the agent's userCache directly and call its lookups,
 * showing that a cache miss is answered from the server without being put into the cache.
 */
package com.calmelio.ctm.directory.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.directory.DirectoryStatus;

import standin.mcu.IcmStandIn;

/** The global directory's caches, synchronised from the iCM stand-in, and its lookups past them. */
public class GlobalDirectoryTest {

	private static IcmStandIn icm;
	private static GlobalDirectory.Agent agent;

	@BeforeClass
	public static void start() throws Exception {
		icm = new IcmStandIn();
		// start(0) binds a free port and returns it; the setting is written before
		// TestServer.start so the directory connects there.
		TestServer.setting("servers", "icm", "localhost:" + icm.start(0));
		TestServer.start();
		GlobalDirectory directory = (GlobalDirectory) ObjectFactory.getObject("globaldirectory");
		// Without this wait, the cache assertions could run against a cache that is not yet
		// filled.
		TestServer.await("the directory synchronization", () -> DirectoryStatus.SynchronizationState.SYNCHRONIZED
				== directory.getDirectoryStatus().getSynchronizationState());
		agent = (GlobalDirectory.Agent) directory.getDirectoryAgent(null);
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		icm.stop();
	}

	@Test
	public void cacheMissIsAskedOfTheServer() throws Exception {
		assertEquals("Bob", agent.userCache.getValue("u-bob").getFirstName());
		// Removing the entry makes the next getUser miss the cache.
		agent.userCache.remove("u-bob");
		assertEquals("Bob", agent.getUser("u-bob").getFirstName());
		// fetched, not cached
		assertNull(agent.userCache.getValue("u-bob"));
		assertEquals("u-bob", agent.getUserByLoginName("bob").getID());
	}

	@Test
	public void usersByIDOrLoginName() throws Exception {
		assertNull(agent.getUser("u-nobody"));
		assertNull(agent.getUserByLoginName("nobody"));
		// The login name lookup ignores case: "ALICE" finds u-alice.
		assertEquals("u-alice", agent.getUserByLoginName("ALICE").getID());
		// an alternative login ID of the user
		assertEquals("u-alice", agent.getUserByLoginName("alice@example.com").getID());
		assertEquals("Lobby", agent.getTerminal("t-lobby").getName());
		assertNull(agent.getTerminal("t-nowhere"));
		try {
			// Null filters are refused with IllegalArgumentException whatever the paging values
			// are.
			agent.getUserList(null, null, 0, 10);
			fail("search without filter");
		} catch (IllegalArgumentException e) {
			// at least one filter
		}
	}
}
