package com.calmelio.ctm.httpapi.sds;

import static com.calmelio.ctm.httpapi.sds.MeetingJobsTest.call;
import static com.calmelio.ctm.httpapi.sds.MeetingJobsTest.code;
import static com.calmelio.ctm.httpapi.sds.MeetingJobsTest.enc;
import static com.calmelio.ctm.httpapi.sds.MeetingJobsTest.meetingID;
import static com.calmelio.ctm.httpapi.sds.MeetingJobsTest.ok;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestRecorder;
import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.recording.slider.ISliderMgr;

import standin.mcu.IcmStandIn;

/**
 * Slides of a meeting joined through the meeting commands: the slider session the recorder host
 * holds for it, listed and downloaded over HTTP. The recorder's CS is down, so the recorder keeps
 * the session as stored (the CS stand-in captures no slides). The iCM comes up after the slider
 * manager has loaded the recorder's sessions: while it is down, the manager's zombie cleaner
 * keeps sessions of meetings it does not know (later, a meeting without presenter loses them).
 */
public class SliderJobsTest {

	private static IcmStandIn icm;
	private static byte[] slide;

	@BeforeClass
	public static void start() throws Exception {
		TestRecorder.conferenceServer = "127.0.0.1:" + TestServer.freePort();
		// the iCM gives Alice's room 1001 the meeting ID 81001 (its meeting type prefix 8)
		slide = TestRecorder.sliderSession("s-1", "81001");
		int icmPort = TestServer.freePort();
		TestServer.setting("servers", "recording", TestRecorder.start());
		TestServer.setting("servers", "cs", "127.0.0.1:" + TestRecorder.cs().getPort());
		TestServer.setting("servers", "icm", "localhost:" + icmPort);
		TestServer.setting("servers", "streaming", null);
		TestServer.setting("serverpool", "timerinterval", "5000");
		TestServer.start();
		TestServer.await("the slider sessions of the recorder host",
				() -> null != ((ISliderMgr) ObjectFactory.getObject("slidermgr")).getSlideSetInfo("s-1"));
		icm = new IcmStandIn();
		icm.start(icmPort);
		TestServer.await("the iCM registration", () -> icm.getRegisteredCount() > 0);
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
		icm.stop();
	}

	@Test
	public void participantListsTheSliderSessionsOfTheMeetingAndFetchesASlide() throws Exception {
		new MeetingJobsTest().newSession();
		ok("authentication.createsession");
		String id = meetingID(ok("authentication.loginmeeting&meetingid=" + enc("1001***1234") + "&connect=false"));
		assertTrue(ok("slider.listsessions&meetingid=" + id).contains("<slidersession id=\"s-1\" count=\"1\"/>"));
		assertTrue(ok("slider.getsessioninfo&meetingid=" + id + "&sessionid=s-1").contains("<slidersession id=\"s-1\" count=\"1\"/>"));
		assertEquals("13550", code(call("slider.getsessioninfo&meetingid=" + id + "&sessionid=nope")));
		// the slide over the SLIDER channel, for the session's meeting login (cookies)
		HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.baseURL() + "/slider?id=s-1&slide=0").openConnection();
		assertEquals("image/jpeg", connection.getContentType());
		try (InputStream in = connection.getInputStream()) {
			assertArrayEquals(slide, in.readAllBytes());
		}
	}
}
