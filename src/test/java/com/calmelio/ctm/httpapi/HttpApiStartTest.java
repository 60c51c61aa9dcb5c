package com.calmelio.ctm.httpapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;

/** The web application starts from the shipped settings and answers its HTTP API. */
public class HttpApiStartTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.setting("settings", "version", "9.1.2");
		// a file without an extension in the cache disk store is no cache file
		File cache = new File(TestServer.dataDir(), "cache");
		cache.mkdir();
		new File(cache, "README").createNewFile();
		// the overflow file of the byte array cache, whose template has no trackLastModified, as a
		// server that was not stopped cleanly leaves it
		new File(cache, "_java.lang.String_[B.data").createNewFile();
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void versionComesFromTheSettings() throws Exception {
		assertEquals(ObjectFactory.RUNNING, ObjectFactory.getStatus().status);
		String reply = TestServer.get("/httpapi?command=general.version");
		assertTrue(reply, reply.contains("<PRODUCT_VERSION>9.1.2</PRODUCT_VERSION>"));
		assertTrue(reply, reply.contains("<CODE>0</CODE>"));
		reply = TestServer.get("/admissioncenter?command=version");
		assertTrue(reply, reply.contains("<VERSION>9.1.2</VERSION>"));
	}

	@Test
	public void aFileWithoutExtensionInTheCacheFolderDoesNotStopTheStart() {
		assertEquals(ObjectFactory.RUNNING, ObjectFactory.getStatus().status);
	}

	@Test
	public void aCacheFileLeftByAnUncleanStopDoesNotStopTheStart() {
		assertEquals(ObjectFactory.RUNNING, ObjectFactory.getStatus().status);
	}

	@Test
	public void unknownCommandAnswersInvalidParameter() throws Exception {
		String reply = TestServer.get("/httpapi?command=general.nosuchcommand");
		assertTrue(reply, reply.contains("<CODE>2</CODE>"));
		assertTrue(reply, reply.contains("command general.nosuchcommand is not supported"));
	}

	@Test
	public void servletBeforeTheFactoryAnswersNotInitialized() {
		try {
			new com.calmelio.ctm.httpapi.sds.CommandProcessor().checkSystemStatus();
		} catch (HttpAPIException e) {
			assertEquals(AbstractServlet.STATUS_NOT_INITIALIZED, e.getErrorCode());
			return;
		}
		throw new AssertionError("no status error");
	}
}
