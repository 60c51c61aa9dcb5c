/*
 * Checks the recordings page against the test recorder host under a BASIC deployment, once start
 * has seen the recording manager know rec-1001. At first the test sees only the sales recording.
 * It then makes rec-1002 public through the manager and, once the page shows it, checks sorting
 * and filtering by reading the names out of the table rows with names. The visibility change
 * persists on the server for the rest of the class.
 */
package com.calmelio.ctm.jsp.sds.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestRecorder;
import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.IRecordingMgr;
import com.calmelio.ctm.recording.RecordedMeeting;

/** The recordings page over the recorder host's recordings: visibility, filters and sort. */
public class RecordingsPageTest {

	private static final String SALES = "Weekly sales review";
	private static final String ONBOARDING = "Onboarding";

	@BeforeClass
	public static void start() throws Exception {
		// the local directory: no organizations, recording owners unknown to it
		TestServer.setting("settings", "deploymenttype", "BASIC");
		TestServer.setting("servers", "recording", TestRecorder.start());
		TestServer.setting("servers", "cs", "127.0.0.1:" + TestRecorder.cs().getPort());
		TestServer.start();
		IRecordingMgr mgr = (IRecordingMgr) ObjectFactory.getObject("recordingmgr");
		TestServer.await("the recordings of the recorder host", () -> null != mgr.getRecordingInfo("rec-1001"));
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void privateRecordingsHiddenThenFiltersAndSort() throws Exception {
		String page = TestServer.get("/recording/");
		assertTrue(page, page.contains(SALES));
		assertFalse(page, page.contains(ONBOARDING));
		// the categories of the recorder for the category filter
		assertTrue(page, page.indexOf("<option value='Sales'>Sales</option>") < page.indexOf("<option value='Training'>Training</option>"));

		IRecordingMgr mgr = (IRecordingMgr) ObjectFactory.getObject("recordingmgr");
		// A RecordedMeeting built from the stored info is changed and handed to updateRecording.
		// The page is polled afterwards because the change need not appear on the very next read.
		RecordedMeeting onboarding = new RecordedMeeting(mgr.getRecordingInfo("rec-1002"));
		onboarding.setRecordingVisibility(IRecordedMeeting.RecordingVisibility.PUBLIC);
		mgr.updateRecording(onboarding);
		TestServer.await("the public onboarding recording", () -> TestServer.get("/recording/").contains(ONBOARDING));

		// Name sort runs ascending unless desc=1 is given, which reverses it. By duration, the
		// onboarding recording comes first as well.
		assertEquals(ONBOARDING + "," + SALES, names("/recording/?sort=name"));
		assertEquals(SALES + "," + ONBOARDING, names("/recording/?sort=name&desc=1"));
		assertEquals(ONBOARDING + "," + SALES, names("/recording/?sort=duration"));
		assertEquals(SALES, names("/recording/?name=week"));
		assertEquals(ONBOARDING, names("/recording/?category=Training"));
		// The meeting filter with 1001 keeps only the sales recording.
		assertEquals(SALES, names("/recording/?meeting=1001"));
		// mine=1 lists nothing, since the local directory knows none of the recording owners (see
		// start).
		assertEquals("", names("/recording/?mine=1"));
	}

	/** The recordings' names in the order of the page's table. */
	private static String names(String path) throws Exception {
		StringBuilder names = new StringBuilder();
		String page = TestServer.get(path);
		// Each match of the row marker begins one name. The search resumes one character past the
		// match, and the loop ends when indexOf returns -1. For example, two rows give
		// "Onboarding,Weekly sales review", and no rows give the empty string.
		for (int at = page.indexOf("<tr class=\"recording\"><td>"); at >= 0; at = page.indexOf("<tr class=\"recording\"><td>", at + 1)) {
			int start = at + "<tr class=\"recording\"><td>".length();
			// The name is the text between the row's first td and the next closing td, with a
			// comma placed before every name except the first.
			names.append(names.length() > 0 ? "," : "").append(page, start, page.indexOf("</td>", start));
		}
		return names.toString();
	}
}
