/*
 * Starts TestRecorder and points the recording server at it, the cs server at the recorder's CS
 * and the streaming server at a free port. It then starts TestServer and waits until the
 * recordingmgr object knows rec-1001. All tests share that one recorder and its data folder, and
 * several read the recorder's XML files under TestRecorder.dataDir directly. Changes seen through
 * getRecordingInfo or listCategories are polled for with TestServer.await rather than read at
 * once.
 */
package com.calmelio.ctm.recording.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestRecorder;
import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.RecordedMeeting;
import com.calmelio.ctm.recording.RecordedMeetingsManager;
import com.calmelio.ctm.recording.RecordingRate;
import com.calmelio.ctm.recording.errors.CategoryAlreadyExistsException;
import com.calmelio.ctm.recording.errors.CategoryNotFoundException;
import com.calmelio.ctm.recording.errors.RecordedMeetingException;
import com.calmelio.ctm.recording.errors.RecordedMeetingNotFoundException;
import com.calmelio.ctm.recording.errors.RecorderLicenseMissingException;
import com.calmelio.ctm.recording.upgrade.RecorderUpgradeManager;

/** The recording manager against the recorder host, over the RECORDER channel. */
public class RecordingMgrTest {

	private static RecordingMgr mgr;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.setting("servers", "recording", TestRecorder.start());
		TestServer.setting("servers", "cs", "127.0.0.1:" + TestRecorder.cs().getPort());
		TestServer.setting("servers", "streaming", "127.0.0.1:" + TestServer.freePort());
		TestServer.start();
		mgr = (RecordingMgr) ObjectFactory.getObject("recordingmgr");
		// Polling for rec-1001 makes every test run after the recorder host's recordings have been
		// loaded.
		TestServer.await("the recordings of the recorder host", () -> null != mgr.getRecordingInfo("rec-1001"));
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void recordingsAndCategoriesComeFromTheRecorderHost() {
		assertTrue(Arrays.asList(mgr.listCategories()).containsAll(Arrays.asList("Sales", "Training")));
		IRecordedMeeting recording = mgr.getRecordingInfo("rec-1002");
		assertEquals("Onboarding", recording.getName());
		assertEquals(IRecordedMeeting.RecordingVisibility.PRIVATE, recording.getRecordingVisibility());
		assertTrue(recording.hasCategory("Training"));
	}

	@Test
	public void startRecordingChecksCategoriesThenStopsAtTheRecorderLicence() throws Exception {
		// the recorder's licence is the recording part of the licence of its CS, which has none
		TestServer.await("the recorder's CS connection",
				() -> RecordedMeetingsManager.getInstance().getRecorderStatus().getTelnetConnectionStatus().isConnected());
		// With the CS connected, a start with a known category gets past the category check and
		// stops at the licence.
		try {
			start(new String[] { "Nope" });
			fail("unknown category accepted");
		} catch (CategoryNotFoundException e) {
			// the categories are checked before the licence
		}
		try {
			start(new String[] { "Sales" });
			fail("recording started without a licence");
		} catch (RecorderLicenseMissingException e) {
			// the recorder has no recording licence
		}
		// Neither failed start may leave meeting 4242 in recorder_recordings.xml.
		assertFalse(new String(Files.readAllBytes(new File(TestRecorder.dataDir(), "recorder_recordings.xml").toPath()),
				StandardCharsets.UTF_8).contains("<MeetingID>4242</MeetingID>"));
	}

	private static void start(String[] categories) throws Exception {
		// All arguments except the categories are fixed, so the two calls above differ only in the
		// category check.
		mgr.startRecording("4242", null, "Board meeting", null, "1", "alice", 0, RecordingRate.RATE_384,
				IRecordedMeeting.RecordingVisibility.PUBLIC, categories, null, "1111".toCharArray(), null);
	}

	@Test
	public void categoryRulesFollowTheRecordings() throws Exception {
		// Board is added, renamed to Boardroom and deleted, so the shared category list ends as it
		// began.
		mgr.addCategory("Board");
		try {
			mgr.addCategory("board");
			fail("category added twice");
		} catch (CategoryAlreadyExistsException e) {
			// names are compared without case
		}
		try {
			mgr.deleteCategory("Nope");
			fail("unknown category deleted");
		} catch (CategoryNotFoundException e) {
			// expected
		}
		mgr.assignCategories(new String[] { "rec-1002" }, new String[] { "Board" });
		mgr.renameCategory("Board", "Boardroom");
		TestServer.await("the renamed category on the recording", () -> mgr.getRecordingInfo("rec-1002").hasCategory("Boardroom"));
		mgr.deleteCategory("Boardroom");
		TestServer.await("the deleted category off the recording", () -> !mgr.getRecordingInfo("rec-1002").hasCategory("Boardroom"));
		TestServer.await("the deleted category", () -> !Arrays.asList(mgr.listCategories()).contains("Boardroom"));
	}

	@Test
	public void categoryThatCouldNotBeSavedCanBeAddedAgain() throws Exception {
		File file = new File(TestRecorder.dataDir(), "recorder_categories.xml");
		File kept = new File(TestRecorder.dataDir(), "recorder_categories.kept");
		// Moving the file aside and putting a directory of the same name in its place makes the
		// save fail. The finally block restores the file whatever happens, so later tests see the
		// original categories.
		assertTrue(file.renameTo(kept) && file.mkdir()); // the category file cannot be written
		try {
			mgr.addCategory("Unsaved");
			fail("category added without being saved");
		} catch (RecordedMeetingException e) {
			// the save failed
		} finally {
			assertTrue(file.delete() && kept.renameTo(file));
		}
		// The same name is accepted after the failed save, so the failed add left no category
		// behind, and this time it reaches the file.
		mgr.addCategory("Unsaved");
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("<category>Unsaved</category>"));
	}

	@Test
	public void upgradeOfA512kConfigGivesTheCodecOfItsNewRate() throws Exception {
		Path dir = Files.createTempDirectory("recorder-upgrade");
		Files.write(dir.resolve("recorder_config.xml"), "<recorder_config version=\"8.0.0\"><videoCodec>H264.L31</videoCodec><maxBitRate>RATE_1024</maxBitRate></recorder_config>".getBytes(StandardCharsets.UTF_8));
		// the older version's config, its elements in the order the recorder writes them
		Files.write(dir.resolve("recorder_config.xml.bak"), "<recorder_config version=\"7.5.0\"><videoCodec>H264.L3</videoCodec><maxBitRate>RATE_512</maxBitRate></recorder_config>".getBytes(StandardCharsets.UTF_8));
		// The current config holds RATE_1024 and H264.L31, the .bak holds RATE_512 and H264.L3.
		// The expected RATE_448 and H264.L21 appear in neither file, so both must be derived by
		// upgrade.
		new RecorderUpgradeManager(dir.toString()).upgrade();
		String config = new String(Files.readAllBytes(dir.resolve("recorder_config.xml")), StandardCharsets.UTF_8);
		assertTrue(config, config.contains("<maxBitRate>RATE_448</maxBitRate>") && config.contains("<videoCodec>H264.L21</videoCodec>"));
	}

	@Test
	public void editsArePersistedAndTicketsAreTiedToTheirRecording() throws Exception {
		// The stored info is wrapped in a new RecordedMeeting and renamed, and updateRecording
		// must write the new name into recorder_recordings.xml.
		RecordedMeeting recording = new RecordedMeeting(mgr.getRecordingInfo("rec-1001"));
		recording.setName("Quarterly sales review");
		mgr.updateRecording(recording);
		assertTrue(new String(Files.readAllBytes(new File(TestRecorder.dataDir(), "recorder_recordings.xml").toPath()),
				StandardCharsets.UTF_8).contains("<Name>Quarterly sales review</Name>"));
		String ticket = mgr.generateTicket("rec-1001");
		// A ticket made for rec-1001 validates for that recording only.
		assertTrue(RecordedMeetingsManager.getInstance().validateTicket("rec-1001", ticket));
		assertFalse(RecordedMeetingsManager.getInstance().validateTicket("rec-1002", ticket));
	}

	@Test
	public void unknownRecordingIsRefused() throws Exception {
		// An unknown ID gives null from getRecordingInfo but RecordedMeetingNotFoundException from
		// generateTicket and deleteRecording.
		assertNull(mgr.getRecordingInfo("nope"));
		try {
			mgr.generateTicket("nope");
			fail("ticket for an unknown recording");
		} catch (RecordedMeetingNotFoundException e) {
			// expected
		}
		try {
			mgr.deleteRecording("nope");
			fail("unknown recording deleted");
		} catch (RecordedMeetingNotFoundException e) {
			// expected
		}
	}
}
