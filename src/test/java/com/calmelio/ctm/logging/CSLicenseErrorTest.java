/*
 * Creates a CSStandIn on a free port, points the cs server setting at it and sets H.323 as the
 * minimum licensed option before starting TestServer. The test polls
 * EnhancedLogging.checkCSLicenseError until it returns a message, then checks that message's
 * prefix and suffix. Teardown stops TestServer before closing the CSStandIn.
 */
package com.calmelio.ctm.logging;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;

import standin.cs.CSStandIn;

/** A conference server that lacks a required licensed option refuses the connection: the logs record the licence error. */
public class CSLicenseErrorTest {

	private static CSStandIn cs;

	@BeforeClass
	public static void start() throws Exception {
		int port = TestServer.freePort();
		cs = new CSStandIn(port, null);
		TestServer.setting("servers", "cs", "localhost:" + port);
		TestServer.setting("cscontrol", "minlicensedoptions", "H.323");
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		cs.close();
	}

	@Test
	public void licenceErrorOfTheConferenceServerIsFoundInTheLogs() throws Exception {
		TestServer.await("the CS licence error in the logs", () -> null != EnhancedLogging.checkCSLicenseError());
		String error = EnhancedLogging.checkCSLicenseError();
		assertTrue(error, error.startsWith("Error while connecting to CS at localhost:"));
		assertTrue(error, error.endsWith("(Server does not have required licensed option: H.323)"));
	}
}
