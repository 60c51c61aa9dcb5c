/*
 * Points the timerservice class setting at NoSuchTimerService before start. ObjectFactory must
 * then report INITIALIZATION_ERROR, and an ordinary HTTP API command must answer with
 * STATUS_INITIALIZATION_ERROR in its CODE element.
 */
package com.calmelio.ctm.httpapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.tools.ObjectFactory;

/** A start that fails on its settings answers every request with the initialization error. */
public class HttpApiStartFailureTest {

	@BeforeClass
	public static void start() throws Exception {
		// The setting is written before TestServer.start, so the start runs with it.
		TestServer.setting("timerservice", "class", "com.calmelio.ctm.core.timer.NoSuchTimerService");
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void requestsAnswerTheInitializationError() throws Exception {
		assertEquals(ObjectFactory.INITIALIZATION_ERROR, ObjectFactory.getStatus().status);
		String reply = TestServer.get("/httpapi?command=general.version");
		assertTrue(reply, reply.contains("<CODE>" + AbstractServlet.STATUS_INITIALIZATION_ERROR + "</CODE>"));
	}
}
