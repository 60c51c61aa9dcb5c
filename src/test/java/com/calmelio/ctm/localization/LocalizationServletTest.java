/*
 * Exercises the localization servlet over HTTP on the shared TestServer, which the class starts
 * once before its tests and stops after them. Most tests send a GET built from the command, uri
 * and lcid parameters through TestServer.get and look for fragments of the XML reply. The gzip
 * test opens its own HttpURLConnection through open instead, so it can set request headers and
 * read response headers. It decodes bodies through read, which lets it compare the compressed and
 * the plain body of the same query.
 */
package com.calmelio.ctm.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;

/** Strings and languages of the shipped localization jar through LocalizationServlet. */
public class LocalizationServletTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void stringsAndLanguagesAnswer() throws Exception {
		// A known resource with a supported lcid answers CODE 0, and the strings element names the
		// lcid, direction and charset it was served in.
		String reply = TestServer.get("/localization?command=getStrings&uri=portal&lcid=de-de");
		assertTrue(reply, reply.contains("<strings lcid='de-de' direction='ltr' charset='utf-8'>"));
		assertTrue(reply, reply.contains("<string id=\"str_login\"><![CDATA[Anmelden]]></string>"));
		assertTrue(reply, reply.contains("<CODE>0</CODE>"));
		// a country the strings lack falls back to the language's lcid
		reply = TestServer.get("/localization?command=getStrings&uri=portal&lcid=en-gb");
		// The reply names the lcid actually served, en-us, not the en-gb that was asked for.
		assertTrue(reply, reply.contains("<strings lcid='en-us'"));
		reply = TestServer.get("/localization?command=getLanguages");
		assertTrue(reply, reply.contains("lcid=\"de-de\" name=\"Deutsch\""));
		assertTrue(reply, reply.contains("lcid=\"en-us\" name=\"English\""));
	}

	@Test
	public void unsupportedLanguageAnswersTheLanguagesWithItsError() throws Exception {
		String reply = TestServer.get("/localization?command=getStrings&uri=portal&lcid=xx-yy");
		assertTrue(reply, reply.contains("<languages>"));
		assertTrue(reply, reply.contains("<CODE>10500</CODE>"));
	}

	@Test
	public void badRequestsAnswerTheirErrors() throws Exception {
		// An unknown uri answers CODE 2 and echoes the uri, a missing lcid answers CODE 3, and an
		// unknown command answers CODE 2 as well.
		String reply = TestServer.get("/localization?command=getStrings&uri=nosuchresource&lcid=en-us");
		assertTrue(reply, reply.contains("<CODE>2</CODE>"));
		assertTrue(reply, reply.contains("uri=nosuchresource"));
		reply = TestServer.get("/localization?command=getStrings&uri=portal");
		assertTrue(reply, reply.contains("<CODE>3</CODE>"));
		reply = TestServer.get("/localization?command=nosuchcommand");
		assertTrue(reply, reply.contains("<CODE>2</CODE>"));
	}

	@Test
	public void gzipAndETag() throws Exception {
		String path = "/localization?command=getStrings&uri=portal&lcid=en-us";
		HttpURLConnection first = open(path);
		// Request properties must be set before getHeaderField, because reading a header sends the
		// request.
		first.setRequestProperty("Accept-Encoding", "gzip");
		assertEquals("gzip", first.getHeaderField("Content-Encoding"));
		String etag = first.getHeaderField("ETag");
		String text = read(new GZIPInputStream(first.getInputStream()));
		assertTrue(text, text.contains("<string id=\"str_welcome\"><![CDATA[Welcome to the [$str_title$]]]></string>"));

		HttpURLConnection again = open(path);
		again.setRequestProperty("If-Modified-Since", first.getHeaderField("Last-Modified"));
		again.setRequestProperty("If-None-Match", etag);
		// Sending back the first reply's Last-Modified date together with its matching ETag gets
		// 304 with no body.
		assertEquals(HttpURLConnection.HTTP_NOT_MODIFIED, again.getResponseCode());

		HttpURLConnection changed = open(path);
		changed.setRequestProperty("If-Modified-Since", first.getHeaderField("Last-Modified"));
		// Same date but an ETag that does not match gives 200 again; without Accept-Encoding the
		// body comes back uncompressed and must equal the decompressed first body.
		changed.setRequestProperty("If-None-Match", "0");
		assertEquals(HttpURLConnection.HTTP_OK, changed.getResponseCode());
		assertEquals(null, changed.getHeaderField("Content-Encoding"));
		assertEquals(text, read(changed.getInputStream()));
	}

	private static HttpURLConnection open(String path) throws Exception {
		return (HttpURLConnection) new URL(TestServer.baseURL() + path).openConnection();
	}

	/**
	 * Buffers the whole stream, closes it and decodes the bytes as UTF-8.
	 */
	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
