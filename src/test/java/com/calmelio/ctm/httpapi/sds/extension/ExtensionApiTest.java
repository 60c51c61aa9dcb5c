/*
 * Starts the portal against a test recorder host and drives its recording extension API over HTTP.
 * The start method wires the recording, CS and streaming servers, then waits until the recorder's
 * listing shows rec-1001, so every test begins with recordings loaded. The tests read, edit and
 * delete recordings, check the error code returned for an unknown ID, and check that a request
 * from an address other than loopback is refused. The edit and delete test changes state the
 * server keeps across the class, so rec-1002 is gone for any test that runs after it.
 */
package com.calmelio.ctm.httpapi.sds.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestRecorder;
import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.net.NetUtils;

/** The recording extension API (web.xml /extension/httpapi behind AdminFilter) over the recorder host. */
public class ExtensionApiTest {

	/**
	 * Each request is this prefix followed by the rest of the command name and its parameters,
	 * e.g. API + "listrecordings&organizationid=1".
	 */
	private static final String API = "/extension/httpapi?command=recording.";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.setting("servers", "recording", TestRecorder.start());
		TestServer.setting("servers", "cs", "127.0.0.1:" + TestRecorder.cs().getPort());
		TestServer.setting("servers", "streaming", "127.0.0.1:" + TestServer.freePort());
		TestServer.start();
		TestServer.await("the recordings of the recorder host",
				() -> TestServer.get(API + "listrecordings&organizationid=1").contains("rec-1001"));
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void recordingsAreListedReadEditedAndDeleted() throws Exception {
		String reply = TestServer.get(API + "getrecordinginfo&id=rec-1001");
		assertTrue(reply, reply.contains("accesspin=\"1234\"") && reply.contains("<CODE>0</CODE>"));
		reply = TestServer.get(API + "editrecordinginfo&id=rec-1001&name=Renamed&description=Edited");
		assertTrue(reply, reply.contains("<CODE>0</CODE>"));
		// The edit's reply is checked once, but its effect is polled for until getrecordinginfo
		// shows the new name, so a delay before the change becomes visible does not fail the test.
		TestServer.await("the edited recording", () -> TestServer.get(API + "getrecordinginfo&id=rec-1001").contains("name=\"Renamed\""));
		reply = TestServer.get(API + "deleterecording&id=rec-1002");
		assertTrue(reply, reply.contains("<CODE>0</CODE>"));
		reply = TestServer.get(API + "listrecordings&organizationid=1");
		assertTrue(reply, reply.contains("rec-1001"));
		assertFalse(reply, reply.contains("rec-1002"));
	}

	@Test
	public void unknownRecordingAnswers13501() throws Exception {
		String reply = TestServer.get(API + "getrecordinginfo&id=nope");
		assertTrue(reply, reply.contains("<CODE>13501</CODE>"));
		reply = TestServer.get(API + "stoprecording&id=nope");
		assertTrue(reply, reply.contains("<CODE>13501</CODE>"));
	}

	@Test
	public void untrustedAddressIsRefused() throws Exception {
		// web.xml trusts 127.0.0.1 only: a request to another address of this machine comes from it
		String[] addresses = NetUtils.getLocalIPList();
		// assumeTrue skips the test rather than failing it when the machine has no address besides
		// the loopback.
		assumeTrue("no address besides the loopback", addresses.length > 0);
		// Replacing localhost in the base URL with another local address makes that address the
		// request's source, which the trust rule in the comment above does not accept.
		URL url = new URL(TestServer.baseURL().replace("localhost", addresses[0]) + API + "listrecordings&organizationid=1");
		assertEquals(403, ((HttpURLConnection) url.openConnection()).getResponseCode());
	}
}
