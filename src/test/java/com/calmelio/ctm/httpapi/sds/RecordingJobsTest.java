package com.calmelio.ctm.httpapi.sds;

import static com.calmelio.ctm.httpapi.sds.MeetingJobsTest.attr;
import static com.calmelio.ctm.httpapi.sds.MeetingJobsTest.call;
import static com.calmelio.ctm.httpapi.sds.MeetingJobsTest.code;
import static com.calmelio.ctm.httpapi.sds.MeetingJobsTest.enc;
import static com.calmelio.ctm.httpapi.sds.MeetingJobsTest.meetingID;
import static com.calmelio.ctm.httpapi.sds.MeetingJobsTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestRecorder;
import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.recording.IRecordingMgr;
import com.calmelio.ctm.recording.RecordedMeetingsManager;

import standin.cs.CSStandIn;
import standin.mcu.IcmStandIn;
import standin.streaming.StreamingStandIn;

/**
 * Recording, webcast and web sharing commands on a meeting joined through the meeting commands,
 * against the iCM, CS and streaming stand-ins and the recorder host (on the CS stand-in). None of
 * them has a licence: the meeting runs on the MCU side (connect=false).
 */
public class RecordingJobsTest {

	private static CSStandIn cs;
	private static IcmStandIn icm;
	/**
	 * Used for its cookies and its encrypted(), both tied to the session of the current test.
	 */
	private final MeetingJobsTest session = new MeetingJobsTest();

	@BeforeClass
	public static void start() throws Exception {
		cs = TestRecorder.cs();
		// Alice's room streams (StreamingStatus ENABLED), so a webcast login goes past the room check
		File data = new File(TestServer.dataDir(), "icm-data.xml");
		// The default iCM data is copied into the server's data folder. String.replace turns every
		// DISABLED streaming status into ENABLED, not just the first.
		Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get(IcmStandIn.DEFAULT_DATA)), StandardCharsets.UTF_8)
				.replace("<StreamingStatus>DISABLED", "<StreamingStatus>ENABLED").getBytes(StandardCharsets.UTF_8));
		icm = new IcmStandIn(data);
		int streamingPort = TestServer.freePort();
		StreamingStandIn.main(new String[] { String.valueOf(streamingPort), "127.0.0.1" });
		TestServer.setting("servers", "cs", "127.0.0.1:" + cs.getPort());
		TestServer.setting("servers", "icm", "localhost:" + icm.start(0));
		TestServer.setting("servers", "recording", TestRecorder.start());
		TestServer.setting("servers", "streaming", "127.0.0.1:" + streamingPort);
		TestServer.start();
		TestServer.await("the iCM registration", () -> icm.getRegisteredCount() > 0);
		// Recording commands need the recorder's CS connection up first.
		TestServer.await("the recorder's CS connection",
				() -> RecordedMeetingsManager.getInstance().getRecorderStatus().getTelnetConnectionStatus().isConnected());
		// The recording tests log into rec-1001, so the setup waits until the recording manager
		// answers info for it.
		TestServer.await("the recordings of the recorder host",
				() -> null != ((IRecordingMgr) ObjectFactory.getObject("recordingmgr")).getRecordingInfo("rec-1001"));
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		icm.stop();
	}

	@Before
	public void newSession() throws Exception {
		// Every test starts with an empty cookie store and a new session, which encrypted() needs.
		session.newSession();
		ok("authentication.createsession");
	}

	/** Alice's room 1001 as its moderator; answers the meeting ID. */
	private String moderate() throws Exception {
		// Meeting login with the PIN after the delimiter, then the moderator login with the
		// moderator PIN. Both are tied to the current session.
		String id = meetingID(ok("authentication.loginmeeting&meetingid=" + enc("1001***1234") + "&connect=false"));
		ok("authentication.loginmoderator&meetingid=" + id + "&pin=" + session.encrypted("9999"));
		return id;
	}

	@Test
	public void moderatorListsCategoriesAndStartRecordingStopsAtTheRecorderLicence() throws Exception {
		ok("authentication.loginuser&username=alice&password=" + session.encrypted("alice"));
		String id = moderate();
		String reply = ok("moderation.listrecordingcategories&meetingid=" + id);
		assertTrue(reply, reply.contains("<category name=\"Sales\"/>") && reply.contains("<category name=\"Training\"/>"));
		// the recorder checks the categories, then asks its CS for the licence: none
		reply = call("moderation.startrecording&meetingid=" + id + "&category=Nope");
		// An unknown category is refused before the licence is ever asked for.
		assertTrue(reply, reply.contains("RECORDING_CATEGORY_NOT_FOUND"));
		reply = call("moderation.startrecording&meetingid=" + id + "&category=Sales");
		assertEquals(reply, "13510", code(reply));
		assertTrue(reply, reply.contains("NO_RECORDING_LICENSE"));
		// Stopping an unknown recording ID answers 13501.
		assertEquals("13501", code(call("moderation.stoprecording&meetingid=" + id + "&recordingid=nope")));
	}

	@Test
	public void recordingLoginChecksTheAccessPinAndGivesAPlaybackTicket() throws Exception {
		// A wrong access PIN answers 13502.
		assertEquals("13502", code(call("authentication.loginrecording&recordingid=rec-1001&accesspin=" + session.encrypted("1111"))));
		String reply = ok("authentication.loginrecording&recordingid=rec-1001&accesspin=" + session.encrypted("1234"));
		// The URL comes from an XML attribute, so its '&' appears as &amp;. matches() requires the
		// whole value to follow this form, and group 1 is the ticket.
		Matcher url = Pattern.compile("http://[^/]+/recording/playback\\?id=rec-1001&amp;ticket=(\\w+)")
				.matcher(attr(reply, "recording", "id", "rec-1001", "url"));
		assertTrue(reply, url.matches());
		// The ticket handed out in the URL is one the recording manager accepts for rec-1001.
		assertTrue(RecordedMeetingsManager.getInstance().validateTicket("rec-1001", url.group(1)));
		// its owner needs no PIN
		ok("authentication.loginuser&username=alice&password=" + session.encrypted("alice"));
		reply = ok("authentication.loginrecording&recordingid=rec-1001");
		assertTrue(reply, reply.contains("<recording id=\"rec-1001\""));
	}

	@Test
	public void webcastStopsAtTheLicences() throws Exception {
		// The join makes the meeting exist at the MCU before the moderator logs in.
		icm.join("1001", "1234", "Room system", "2007", "H323");
		String id = moderate();
		String reply = call("confroom.enablestreaming&meetingid=" + id + "&enable=true");
		assertEquals(reply, "13004", code(reply));
		// a watcher of the streaming room starts its streaming CS conference: the CS has no seats
		session.newSession();
		reply = call("authentication.loginstreaming&meetingid=" + enc("1001***1234"));
		assertTrue(reply, reply.contains("Conference Server is not licensed for MCU calls"));
		// no stream, no movie
		assertEquals(404, ((HttpURLConnection) new URL(TestServer.baseURL() + "/webcast/" + id + ".mov").openConnection()).getResponseCode());
	}

	@Test
	public void webSharingGoesToTheOtherServersThroughTheIcm() throws Exception {
		// The participant's dial string carries the comma form of the CUID, which links it to the
		// CUID logged in below.
		String pid = icm.join("8555", null, "Web client", MeetingJobsTest.ENCODED_CUID, null);
		ok("authentication.loginmeeting&meetingid=8555&connect=false");
		ok("authentication.loginparticipant&meetingid=8555&cuid=" + enc(MeetingJobsTest.CUID));
		String room = "&meetingid=8555&cuid=" + enc(MeetingJobsTest.CUID);
		// the message exchange is there once the iCM has listed the other servers
		TestServer.await("the message exchange with the iCM", () -> {
			// Each poll sends another raisehand until the iCM has received some message.
			if (null != icm.getLastMessage()) {
				return true;
			}
			ok("confroom.raisehand" + room);
			return false;
		});
		Matcher started = Pattern.compile("<sessionid>(.+)</sessionid>").matcher(ok("confroom.startwebsharing" + room + "&url=" + enc("http://example.com/a")));
		assertTrue(started.find());
		String id = "&sessionid=" + enc(started.group(1));
		// The start message names the owner's pid and the shared URL.
		TestServer.await("the web sharing start at the iCM", () -> icm.getLastMessage().contains("<Name>WebSharingMessage</Name>")
				&& icm.getLastMessage().contains("<Status>STARTED</Status><OwnerPID>" + pid + "</OwnerPID><URL>http://example.com/a</URL>"));
		// A second start while a sharing is running is refused with 13901.
		assertEquals("13901", code(call("confroom.startwebsharing" + room + "&url=" + enc("http://example.com/b"))));
		ok("confroom.updatewebsharing" + room + id + "&url=" + enc("http://example.com/b"));
		TestServer.await("the update at the iCM", () -> icm.getLastMessage().contains("<Status>UPDATED</Status><OwnerPID>" + pid + "</OwnerPID><URL>http://example.com/b</URL>"));
		ok("confroom.stopwebsharing" + room + id);
		TestServer.await("the stop at the iCM", () -> icm.getLastMessage().contains("<Status>STOPPED</Status>"));
		// Once the sharing is stopped, updating that session ID is refused with 13900.
		assertEquals("13900", code(call("confroom.updatewebsharing" + room + id + "&url=" + enc("http://example.com/c"))));
		// the meeting has no CS conference (no licence): no client got a herald message
		assertTrue(cs.getCommands().toString(), cs.getCommands().stream().noneMatch(line -> line.startsWith("herald")));
	}
}
