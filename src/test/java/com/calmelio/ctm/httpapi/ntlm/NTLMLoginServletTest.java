package com.calmelio.ctm.httpapi.ntlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;
import standin.dc.DomainController;

/** The NTLM handshake of NTLMLoginServlet, with the domain controller stand-in checking the answers. */
public class NTLMLoginServletTest {

	private static DomainController dc;

	@BeforeClass
	public static void start() throws Exception {
		dc = new DomainController(0, Collections.singletonMap("alice", "secret"));
		TestServer.setting("authentication", "domaincontroller", "127.0.0.1:" + dc.getPort());
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		dc.close();
	}

	@Test
	public void handshakeChallengesThenTheDomainControllerChecksTheAnswer() throws Exception {
		HttpURLConnection first = open(null);
		assertEquals(401, first.getResponseCode());
		assertEquals("NTLM", first.getHeaderField("WWW-Authenticate"));

		assertEquals("<CODE>1080</CODE>", answer("wrong"));
		// the right password passes the domain controller: what follows is the directory's answer
		assertFalse("<CODE>1080</CODE>".equals(answer("secret")));
	}

	/** Negotiate, then authenticate with the challenge: the status code of the final answer. */
	private static String answer(String password) throws Exception {
		HttpURLConnection negotiate = open("NTLM " + Base64.encode(new Type1Message().toByteArray()));
		assertEquals(401, negotiate.getResponseCode());
		String challenge = negotiate.getHeaderField("WWW-Authenticate");
		assertTrue(challenge, challenge.startsWith("NTLM "));
		Type2Message type2 = new Type2Message(Base64.decode(challenge.substring(5)));
		Type3Message type3 = new Type3Message(type2, password, "CORP", "alice", "WORKSTATION", 0);
		HttpURLConnection authenticate = open("NTLM " + Base64.encode(type3.toByteArray()));
		assertEquals(200, authenticate.getResponseCode());
		try (InputStream in = authenticate.getInputStream()) {
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			int at = reply.indexOf("<CODE>");
			return reply.substring(at, reply.indexOf("</CODE>") + 7);
		}
	}

	private static HttpURLConnection open(String authorization) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.baseURL() + "/ntlm").openConnection();
		if (null != authorization) {
			connection.setRequestProperty("Authorization", authorization);
		}
		return connection;
	}
}
