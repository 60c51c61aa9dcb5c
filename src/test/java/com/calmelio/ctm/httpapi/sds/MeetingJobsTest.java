package com.calmelio.ctm.httpapi.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.encryption.BlowfishEncryptor;
import com.calmelio.ctm.util.StringUtils;

import standin.cs.CSStandIn;
import standin.mcu.IcmStandIn;

/**
 * Meetings through the HTTP API against the iCM and CS stand-ins: joining, the conference room,
 * moderation, meeting queries and schedules, then the rules they rest on. The CS stand-in reports
 * no licence, so a meeting's CS conference is refused (5048) and the jobs run with connect=false.
 */
public class MeetingJobsTest {

	/**
	 * The braced form is what the API takes and answers. ENCODED_CUID is the same value with
	 * braces dropped and dashes turned into commas, which is how it appears in an MCU dial string
	 * in participantUsesTheConferenceRoom.
	 */
	static final String CUID = "{11111111-2222-3333-4444-555555555555}";
	static final String ENCODED_CUID = "11111111,2222,3333,4444,555555555555";

	private static CSStandIn cs;
	private static IcmStandIn icm;
	/**
	 * Replaced before each test by newSession. moderationAndParticipantCommandsNeedTheirLogins
	 * keeps an old one aside and reinstalls it to switch back to a logged-in session.
	 */
	private CookieManager cookies;

	@BeforeClass
	public static void start() throws Exception {
		cs = new CSStandIn(0, null);
		icm = new IcmStandIn();
		// start(0) answers the port actually bound, and that port is what goes into the server
		// settings below.
		int icmPort = icm.start(0);
		// dial-out rule: a leading 9 (outside line) is dropped
		Files.write(new File(TestServer.dataDir(), "dial_string_manipulators.xml").toPath(),
				"<dialStringManipulators><dialStringManipulator match=\"9\" replacement=\"\"/></dialStringManipulators>"
						.getBytes(StandardCharsets.UTF_8));
		// The settings are written before TestServer.start so the server finds them when it
		// starts. Recording and streaming get no address in this class.
		TestServer.setting("servers", "cs", "localhost:" + cs.getPort());
		TestServer.setting("servers", "icm", "localhost:" + icmPort);
		TestServer.setting("servers", "recording", null);
		TestServer.setting("servers", "streaming", null);
		TestServer.start();
		TestServer.await("the iCM registration", () -> icm.getRegisteredCount() > 0);
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		icm.stop();
		cs.close();
	}

	@Before
	public void newSession() {
		// ACCEPT_ALL keeps every cookie the server sets. Installing this manager as the default
		// drops any session from an earlier test, so a test starts with no JSESSIONID.
		cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(cookies);
	}

	static String call(String query) throws Exception {
		// The query is appended as it is, so callers must encode values themselves with enc.
		return TestServer.get("/httpapi?command=" + query);
	}

	/** Repeats the query until its reply holds the text (MCU events arrive after the reply). */
	static String await(String query, String text) throws Exception {
		String reply = call(query);
		// Polls every 20 ms for at most 5000 ms. If the text never shows up, the last reply is
		// still returned, and the caller's assertion fails on it with the reply as its message.
		for (long until = System.currentTimeMillis() + 5000; !reply.contains(text) && System.currentTimeMillis() < until;) {
			Thread.sleep(20);
			reply = call(query);
		}
		return reply;
	}

	/** Runs the query, which must succeed; answers the reply. */
	static String ok(String query) throws Exception {
		String reply = call(query);
		// The reply is the assertion message, so a failure shows the whole XML.
		assertEquals(reply, "0", code(reply));
		return reply;
	}

	static String code(String reply) {
		// Reads the first <CODE> element, so "<CODE>3005</CODE>" gives "3005". A reply with no
		// CODE element comes back whole, which makes a failed comparison print it.
		Matcher m = Pattern.compile("<CODE>(\\d+)</CODE>").matcher(reply);
		return m.find() ? m.group(1) : reply;
	}

	static String attr(String reply, String element, String key, String value, String wanted) {
		// Finds the first tag of the element whose key attribute holds exactly that value
		// (Pattern.quote keeps characters such as braces literal) and asserts that such a tag
		// exists.
		Matcher m = Pattern.compile("<" + element + " [^>]*" + key + "=\"" + Pattern.quote(value) + "\"[^>]*>").matcher(reply);
		assertTrue(reply, m.find());
		// Searches only inside the matched tag. The leading space keeps "pin" from matching the
		// end of "hasmoderatorpin". Answers null when the tag lacks the attribute.
		Matcher a = Pattern.compile(" " + wanted + "=\"([^\"]*)\"").matcher(m.group());
		return a.find() ? a.group(1) : null;
	}

	/** The meeting ID a login answers (the iCM may prefix the number with its meeting type). */
	static String meetingID(String reply) {
		// \w+ stops at the closing quote, so any prefix the iCM adds is part of the answered ID.
		Matcher m = Pattern.compile("<meeting id=\"(\\w+)\"").matcher(reply);
		assertTrue(reply, m.find());
		return m.group(1);
	}

	/** The MCU stand-in's record of one participant. */
	static String part(String number, String pid) {
		// String.valueOf turns a null description into "null", which matches nothing. The lazy .*?
		// stops at the first </Part>. An empty result means the participant is gone, as after
		// moderation.kill.
		Matcher m = Pattern.compile("<Part><PID>" + pid + "</PID>.*?</Part>").matcher(String.valueOf(icm.describe(number)));
		return m.find() ? m.group() : "";
	}

	/** A PIN or password as clients send it: encrypted with the session ID. */
	String encrypted(String pin) throws Exception {
		// Reads the current JSESSIONID, so it only works after authentication.createsession (or a
		// failed login) has set that cookie.
		return new BlowfishEncryptor().encrypt(TestServer.cookie("JSESSIONID"), pin);
	}

	static String enc(String s) throws Exception {
		// For example, "5001#1***4321" becomes "5001%231***4321": '#' is encoded, while URLEncoder
		// leaves '*' as it is.
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void joinsAMeetingWithThePinAfterTheDelimiter() throws Exception {
		ok("authentication.createsession");
		assertTrue(TestServer.cookie("JSESSIONID").matches("[0-9A-F]{32}"));
		// connect=false keeps the login from starting the meeting's CS conference.
		String reply = call("authentication.loginmeeting&meetingid=" + enc("5001***4321") + "&connect=false");
		assertEquals(reply, "0", code(reply));
		// the PIN comes back encrypted with the meeting ID
		assertEquals("4321", new BlowfishEncryptor().decryptWithString("5001", attr(reply, "meeting", "id", "5001", "pin")));
		assertEquals("false", attr(reply, "meeting", "id", "5001", "hasmoderatorpin"));
		// The CONFSESSIONID cookie carries the meeting ID the session is logged into, and
		// meetinginfo then works without a PIN.
		assertEquals("5001", TestServer.cookie("CONFSESSIONID"));
		ok("confroom.meetinginfo&meetingid=5001");

		// A wrong PIN after the delimiter fails with 3005 even though this session is already
		// logged into the meeting.
		reply = call("authentication.loginmeeting&meetingid=" + enc("5001***1111") + "&connect=false");
		assertEquals("3005", code(reply));
		assertTrue(reply, reply.contains("<DESCRIPTION>Invalid meeting PIN</DESCRIPTION>"));
		// connecting starts the CS conference: refused, the CS stand-in reports no H.323 seats
		reply = call("authentication.loginmeeting&meetingid=" + enc("5001***4321"));
		assertEquals(reply, "5048", code(reply));
		assertTrue(reply, reply.contains("Conference Server is not licensed for MCU calls"));
		// The refused conference leaves no conference behind at the CS.
		assertTrue(cs.getState().getConferenceIDs().isEmpty());

		ok("authentication.logoutmeeting");
		// After logout, the query that worked above is refused as if no PIN had been given.
		assertEquals("3005", code(call("confroom.meetinginfo&meetingid=5001")));
	}

	@Test
	public void moderatorInvitesMutesLocksAndTerminates() throws Exception {
		ok("authentication.createsession");
		// meetingID is used because the iCM may answer a prefixed ID, and every later command must
		// use that ID rather than 1001.
		String id = meetingID(ok("authentication.loginmeeting&meetingid=" + enc("1001***1234") + "&connect=false"));
		// a moderator-protected meeting: moderation needs the moderator login
		assertEquals("3013", code(call("moderation.muteall&meetingid=" + id)));
		// Only the description is checked, not the code.
		String reply = call("authentication.loginmoderator&meetingid=" + id + "&pin=" + encrypted("1111"));
		assertTrue(reply, reply.contains("<DESCRIPTION>Invalid moderator PIN</DESCRIPTION>"));
		ok("authentication.loginmoderator&meetingid=" + id + "&pin=" + encrypted("9999"));

		// The invitee ID in the reply is the dialled address itself, and confroom.invitationstatus
		// later uses it.
		assertTrue(call("confroom.invite&meetingid=" + id + "&address=2004").contains("<invitee id=\"2004\"/>"));
		// the dial-out rule of the data folder drops the leading 9
		ok("confroom.invite&meetingid=" + id + "&address=92002");
		String list = await("meeting.listparticipants&meetingid=" + id, "address=\"2002\"");
		String pid = attr(list, "participant", "address", "2004", "pid");
		attr(list, "participant", "address", "2002", "pid");
		String mcu = icm.describe("1001");
		assertTrue(mcu, mcu.contains("<DialStr>2004</DialStr>") && mcu.contains("<DialStr>2002</DialStr>"));
		reply = call("confroom.invitationstatus&meetingid=" + id + "&inviteeid=2004");
		assertTrue(reply, reply.contains("state=\"Connected\""));

		// The mute is checked twice: in the MCU's record (AMuteIn) and in the API's participant
		// info, where attr picks the out element carrying muted="true".
		ok("moderation.mute&meetingid=" + id + "&participant=" + pid);
		assertTrue(part("1001", pid).contains("<AMuteIn>true</AMuteIn>"));
		assertEquals("true", attr(call("meeting.getparticipantinfo&meetingid=" + id + "&participant=" + pid), "out", "muted", "true", "muted"));
		ok("moderation.lockconference&meetingid=" + id);
		assertTrue(icm.describe("1001").contains("<Frozen>true</Frozen>"));
		// The same layout ID is used by every layout command below.
		ok("moderation.setlayoutgeometry&meetingid=" + id + "&layoutid=3149598993&geometry=4");
		ok("confroom.sendchat&meetingid=" + id + "&message=" + enc("Start in 5 minutes"));
		assertTrue(icm.describe("1001").contains("<Text>Start in 5 minutes</Text>"));
		// the meeting takes the lock and the geometry from the MCU's notifications
		reply = await("confroom.meetinginfo&meetingid=" + id, "locked=\"true\"");
		assertEquals("true", attr(reply, "meeting", "id", id, "locked"));
		reply = await("confroom.meetinginfo&meetingid=" + id, "currentgeometry=\"4\"");
		assertEquals("4", attr(reply, "layout", "id", "3149598993", "currentgeometry"));
		// the other moderation commands, each answered by the MCU
		String target = "&meetingid=" + id + "&participant=" + pid;
		// Every command must answer 0. The unlock follows the lock above, and setwaitingroomstate
		// with waiting=true is then checked in the MCU's record.
		for (String command : new String[] { "unmute" + target, "unmuteall&meetingid=" + id, "muteall&meetingid=" + id,
				"blockvideo" + target, "unblockvideo" + target, "unlockconference&meetingid=" + id,
				"setwaitingroomstate&meetingid=" + id + "&waiting=true", "setlecturer" + target + "&mute=true",
				"unsetlecturer&meetingid=" + id, "hidevideoframetitle&meetingid=" + id + "&layout=3149598993",
				"showvideoframetitle&meetingid=" + id + "&layout=3149598993",
				"enabledynamiclayout&meetingid=" + id + "&layoutid=3149598993&enable=false",
				"enablenoselfsee&meetingid=" + id + "&layoutid=3149598993&enable=true",
				"draganddrop&meetingid=" + id + "&layoutid=3149598993&source=0&destination=1",
				"changeparticipantlayout&meetingid=" + id + "&participant=" + pid + "&layout=default",
				"sendfecc" + target + "&action=Left&sensitivity=High", "mutemediachannel" + target + "&channel=Video&direction=in",
				"unmutemediachannel" + target + "&channel=Video&direction=out" }) {
			ok("moderation." + command);
		}
		assertTrue(icm.describe("1001").contains("<WROn>true</WROn>"));
		assertTrue(ok("moderation.getdialplaninfo&meetingid=" + id).contains("add the PIN after the delimiter"));
		// Killing the participant removes its Part record, so part() answers "".
		ok("moderation.kill" + target);
		assertEquals("", part("1001", pid));
		// An invitee is disconnected by its invitee ID, which is its address.
		ok("confroom.disconnect&meetingid=" + id + "&inviteeid=2002");
		assertFalse(icm.describe("1001").contains("<DialStr>2002</DialStr>"));

		ok("moderation.terminate&meetingid=" + id);
		// After terminate the MCU no longer describes the meeting, and the API no longer finds it
		// (3000).
		assertNull(icm.describe("1001"));
		assertEquals("3000", code(call("meeting.listparticipants&meetingid=" + id)));
	}

	@Test
	public void participantUsesTheConferenceRoom() throws Exception {
		// a desktop client on the MCU: its dial string carries its CUID
		String pid = icm.join("8555", null, "Web client", ENCODED_CUID, null);
		ok("authentication.createsession");
		// The callme address given at login is the number confroom.callme dials further down.
		ok("authentication.loginmeeting&meetingid=8555&connect=false&callme=2003");
		// Binds the CUID to this session. Participant commands below name it with the room
		// parameters.
		ok("authentication.loginparticipant&meetingid=8555&cuid=" + enc(CUID));
		String room = "&meetingid=8555&cuid=" + enc(CUID);
		// Polls until a participant carries a cuid. Matching the pid shows that the API turned the
		// comma form in the dial string back into the braced CUID.
		assertEquals(pid, attr(await("meeting.listparticipants&meetingid=8555", "cuid="), "participant", "cuid", CUID, "pid"));

		ok("confroom.keepalive");
		assertTrue(call("confroom.meetinginfo" + room).contains("<layout id=\"3149598993\""));
		// a personal layout of four frames, then the participant's own view of it
		ok("confroom.changelayout" + room + "&layout=personal&geometry=4");
		ok("confroom.draganddrop" + room + "&source=0&destination=1");
		ok("confroom.enablenoselfsee" + room + "&enable=true");
		ok("confroom.enablevideoframetitles" + room + "&enable=false");
		String layout = ok("meeting.getparticipantlayout" + room);
		assertTrue(layout, layout.contains("<layout id=\"personal\" name=\"Personal\" dynamic=\"true\" noselfsee=\"true\" title=\"false\" currentgeometry=\"4\">"));
		ok("confroom.zoomtoparticipant" + room + "&destination=0");

		// raise hand and chat also go to the other servers through the iCM
		// (the message exchange becomes available once the iCM has listed the other servers)
		TestServer.await("the message exchange with the iCM", () -> {
			// Until the iCM has received a message, each poll sends another raisehand, and every
			// one of them must still answer 0.
			if (null != icm.getLastMessage()) {
				return true;
			}
			ok("confroom.raisehand" + room);
			return false;
		});
		assertTrue(icm.getLastMessage(), icm.getLastMessage().contains("RaiseHand"));
		ok("confroom.lowerhand" + room);
		ok("confroom.sendchat" + room + "&message=hello");
		// The MCU's copy of the chat carries the sender's name ("Web client: hello"), while the
		// message to the iCM carries only the text.
		assertTrue(part("8555", pid).contains("<Text>Web client: hello</Text>"));
		TestServer.await("the chat at the iCM", () -> icm.getLastMessage().contains("hello"));
		assertTrue(icm.getLastMessage(), icm.getLastMessage().contains("<Chat>hello</Chat>"));

		ok("confroom.callme" + room);
		assertTrue(icm.describe("8555").contains("<DialStr>2003</DialStr>"));
		// The call to the callme number shows up in the API's status as Connected over H.323.
		assertTrue(await("confroom.callmestatus&meetingid=8555", "Connected").contains("<callstatus protocol=\"H.323\" state=\"Connected\""));
		ok("confroom.disconnectme&meetingid=8555");
		assertFalse(icm.describe("8555").contains("<DialStr>2003</DialStr>"));

		// standard-definition video is a CS command: the meeting has no CS conference (licence)
		String reply = call("confroom.switchtosdvideo" + room);
		assertTrue(reply, reply.contains("has no CS conference running"));
		// The server sets the cookie named by key, which the client's CookieManager then holds.
		ok("confroom.setcookie&key=lang&value=de");
		assertEquals("de", TestServer.cookie("lang"));
		// an expiry date in the past deletes the cookie
		ok("confroom.setcookie&key=lang&value=de&expires=20000101T000000Z");
		assertNull(TestServer.cookie("lang"));
	}

	@Test
	public void meetingQueriesAndSchedulesOfALoggedInUser() throws Exception {
		String pid = icm.join("1002", null, "Board room", "2001", "H323");
		ok("authentication.createsession");
		// The password is encrypted with this session's ID, the same way as a PIN.
		String reply = call("authentication.loginuser&username=alice&password=" + encrypted("alice"));
		assertEquals(reply, "0", code(reply));
		ok("authentication.loginmeeting&meetingid=1002&connect=false");
		reply = call("meeting.getaccessinfo&meetingid=1002");
		// The access info gives the PIN delimiter and a URL ending in the meeting ID.
		assertTrue(reply, reply.contains("<pin_delimiter>***</pin_delimiter>") && reply.contains("?ID=1002</url>"));
		assertEquals("Board room", attr(call("meeting.getparticipantinfo&meetingid=1002&participant=" + pid), "participant", "pid", pid, "name"));
		assertTrue(ok("meeting.findmeetingbyparticipant&address=2001").contains("<meeting id=\"1002\""));
		// attr finds the layout whose currentgeometry is 1 and reads its name.
		assertEquals("Personal", attr(ok("meeting.getparticipantlayout&meetingid=1002&participant=" + pid), "layout", "currentgeometry", "1", "name"));
		assertTrue(call("general.version").contains("<PRODUCT_VERSION>"));

		long now = System.currentTimeMillis();
		// From one hour before now (3600000 ms) to two days after it (2 * 86400000 = 172800000 ms,
		// which fits in an int).
		String period = "&starttime=" + (now - 3600000) + "&endtime=" + (now + 2 * 86400000);
		reply = call("schedule.getuserschedule" + period);
		// m-review falls in the period and is answered with its subject. The m-planning schedule
		// is not in the reply.
		assertEquals("Weekly review", attr(reply, "scheduledmeeting", "scheduleid", "m-review", "subject"));
		assertFalse(reply, reply.contains("m-planning"));
		assertEquals("5001", attr(call("schedule.getscheduleinfo&scheduleid=m-review"), "scheduledmeeting", "scheduleid", "m-review", "dialnumber"));
		reply = call("schedule.getterminalschedule&address=2001" + period);
		assertTrue(reply, reply.contains("<invitee id=\"t-boardroom\" type=\"Terminal\" name=\"Board room\"/>"));

		// the same address in a second meeting: neither meeting is taken
		icm.join("8555", null, "Desk", "2001", "H323");
		// With address 2001 in two meetings, the lookup answers an error instead of a meeting.
		reply = await("meeting.findmeetingbyparticipant&address=2001", "more than one result found");
		assertTrue(reply, reply.contains("more than one result found"));
	}

	@Test
	public void ownerStartsAOneTimePinRoomWithARandomPin() throws Exception {
		// call, not ok: only the cookie matters here.
		call("authentication.createsession");
		// a guest cannot start it
		assertEquals("5056", code(call("authentication.loginmeeting&meetingid=1003&connect=false")));
		ok("authentication.loginuser&username=alice&password=" + encrypted("alice"));
		// virtualroom=true lets the logged-in owner start the room.
		String reply = ok("authentication.loginmeeting&virtualroom=true&meetingid=1003&connect=false");
		// The ID is looked up by dial number because the meeting's ID need not equal 1003. The PIN
		// is then decrypted with that ID.
		String id = attr(reply, "meeting", "dialnumber", "1003", "id");
		String pin = new BlowfishEncryptor().decryptWithString(id, attr(reply, "meeting", "id", id, "pin"));
		assertTrue(pin, pin.matches("\\d{4}"));

		// A fresh cookie store makes this a guest session with no owner login. The room now asks
		// for the random PIN, and works with it.
		newSession();
		call("authentication.createsession");
		assertEquals("3005", code(call("authentication.loginmeeting&meetingid=1003&connect=false")));
		ok("authentication.loginmeeting&meetingid=" + enc("1003***" + pin) + "&connect=false");
	}

	/**
	 * Checks lengths 10, 11 and 12. Each generated PIN must be exactly that many digits and
	 * nothing else.
	 */
	@Test
	public void randomPinsOfTenDigitsAndMoreHaveTheConfiguredLength() {
		// the meeting manager's randompinlength setting
		for (int length = 10; length <= 12; length++)
			assertTrue(StringUtils.generateRandomPIN(length).matches("\\d{" + length + "}"));
	}

	@Test
	public void operatorJoinsWithThePinsStoredForTheSession() throws Exception {
		// The join makes the meeting exist at the MCU, so it has a conference ID to key the stored
		// PINs.
		icm.join("1001", "1234", "Room system", "2007", "H323");
		String gid = icm.getConferenceID("1001");
		BlowfishEncryptor encryptor = new BlowfishEncryptor();
		// The operator value is "op;", then the meeting PIN and the moderator PIN, each encrypted
		// for storage with the conference ID and separated by ";".
		String operator = "op;" + encryptor.encryptForStorage(gid, "1234") + ";" + encryptor.encryptForStorage(gid, "9999");
		ok("authentication.createsession");
		String reply = ok("authentication.loginmeeting&meetingid=1001&connect=false&operator=" + enc(operator));
		String id = meetingID(reply);
		assertEquals("true", attr(reply, "policies", "canmoderate", "true", "canmoderate"));
		// the leader PIN gave moderator rights
		ok("moderation.muteall&meetingid=" + id);
		// The mute-all reached the MCU.
		assertTrue(icm.describe("1001"), icm.describe("1001").contains("<AMuteIn>true</AMuteIn>"));
	}

	@Test
	public void pinIsTakenFromTheDialStringAfterTheDelimiter() throws Exception {
		// no PIN: 3005, and a session for the retry with an encrypted PIN
		String reply = call("authentication.loginmeeting&meetingid=5001&connect=false");
		assertTrue(reply, reply.contains("<DESCRIPTION>Meeting PIN is required</DESCRIPTION>"));
		assertNotNull(TestServer.cookie("JSESSIONID"));
		// digits around the PIN are not part of it
		ok("authentication.loginmeeting&meetingid=" + enc("5001*99***4321#7") + "&connect=false");
		ok("authentication.loginmeeting&meetingid=" + enc("5001#1***4321") + "&connect=false");
		assertEquals("3005", code(call("authentication.loginmeeting&meetingid=" + enc("5001***") + "&connect=false")));
		assertEquals("3005", code(call("authentication.loginmeeting&meetingid=" + enc("5001**4321") + "&connect=false")));
		// an encrypted pin parameter wins over the one in the meeting ID
		ok("authentication.loginmeeting&meetingid=" + enc("5001***1111") + "&pin=" + encrypted("4321") + "&connect=false");
	}

	@Test
	public void moderationAndParticipantCommandsNeedTheirLogins() throws Exception {
		// A participant joins 5001 so the meeting exists at the MCU.
		icm.join("5001", "4321", "Room system", "2008", "H323");
		// A meeting the MCU does not know answers 3000 even before any session exists.
		assertEquals("3000", code(call("moderation.muteall&meetingid=7777")));
		ok("authentication.createsession");
		ok("authentication.loginmeeting&meetingid=" + enc("5001***4321") + "&connect=false&cuid=" + enc(CUID));
		ok("authentication.loginparticipant&meetingid=" + enc("5001***4321") + "&cuid=" + enc(CUID));
		// The logged-in cookie store is kept so the test can come back to it after checking a
		// guest session.
		CookieManager loggedIn = cookies;
		newSession();
		// a PIN-protected meeting without moderator PIN: any meeting login may moderate
		assertEquals("3005", code(call("moderation.muteall&meetingid=5001")));
		assertEquals("3005", code(call("confroom.raisehand&meetingid=5001&cuid=" + enc(CUID))));
		// Reinstalls the logged-in store as the default handler and as the field, so later helper
		// calls use it.
		CookieHandler.setDefault(cookies = loggedIn);
		ok("moderation.muteall&meetingid=5001");
		// participant commands act only for the CUID of the session
		assertEquals("1070", code(call("confroom.changelayout&meetingid=5001&layout=default&cuid=" + enc(CUID.replace('1', '9')))));
		// the same missing participant: 6000 where the command lists it, 1 where it does not
		assertEquals("6000", code(call("confroom.raisehand&meetingid=5001&cuid=" + enc(CUID))));
		// Raisehand and changelayout both answer for a CUID that no MCU participant of 5001
		// carries. Changelayout reports it as code 1 with text instead of 6000.
		String reply = call("confroom.changelayout&meetingid=5001&layout=default&cuid=" + enc(CUID));
		assertEquals("1", code(reply));
		assertTrue(reply, reply.contains("No MCU participant"));
	}
}
