package com.calmelio.ctm.cs.telnet.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.cs.CSStandIn;

/** The load tester runs its command batches over the blocking telnet client against the stand-in. */
public class CSClientTest {

	@Test
	public void loadTesterRunsWithoutErrorsAndCleansUp() throws Exception {
		CSStandIn cs = new CSStandIn(0, null);
		try {
			CSClient client = new CSClient(false);
			client.init(new String[] {"localhost:" + cs.getPort()}, 2, false, false, true);
			Thread.sleep(1000);
			client.cleanup();
			assertTrue(client.requests > 0);
			assertTrue(client.events > 0);
			assertEquals(0, client.errors);
			assertTrue(cs.getState().getConferenceIDs().isEmpty());
		}
		finally {
			cs.close();
		}
	}
}
