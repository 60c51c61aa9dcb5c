/*
 * Writes a ctmx.ini.bak at version 5.0.0 before TestServer.start, so the factory merges it into
 * the live settings at start. The test then checks that backup values were carried over and that
 * the backup file was deleted. It also checks that the live version, class names and excluded
 * sections win, and that one value is derived from the old CS private address.
 */
package com.calmelio.ctm.upgrade.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.tools.ObjectFactory;

/** The settings upgrade the factory runs first: an older ctmx.ini.bak merged into ctmx.ini. */
public class UpgradeMgrTest {

	private static File backup;

	@BeforeClass
	public static void start() throws Exception {
		// One free port shared by csprivateaddress, streaming and recording; nothing is opened on
		// it here.
		int closed = TestServer.freePort();
		backup = new File(TestServer.dataDir(), "ctmx.ini.bak");
		// The [streaming] and [recordingmgr] sections are there so the test can show that excluded
		// sections and class names are not merged.
		Files.write(backup.toPath(), ("[settings]\nversion=5.0.0\nsystemid=OLD-SYSTEM\n"
				+ "[servers]\ncsprivateaddress=127.0.0.1:" + closed + "\nstreaming=127.0.0.1:" + closed + "\n"
				+ "[recording]\nrecordingprivatebydefault=true\n"
				+ "[streaming]\nkept=no\n"
				+ "[recordingmgr]\nclass=old.RecordingMgr\n").getBytes(StandardCharsets.UTF_8));
		TestServer.setting("servers", "recording", "127.0.0.1:" + closed);
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void olderBackupIsMergedThenRemoved() throws Exception {
		ISettingsMgr settings = (ISettingsMgr) ObjectFactory.getObject("SettingMgr");
		assertEquals("true", settings.getProperty("recording", "recordingprivatebydefault"));
		assertEquals("true", settings.getProperty("upgrademgr", "upgraded"));
		// The backup file is deleted once it has been merged.
		assertFalse(backup.exists());
		// the version stamps, classes and excluded sections stay the live file's own
		assertEquals("8.0.0", settings.getProperty("settings", "version"));
		// The live class name wins over old.RecordingMgr from the backup.
		assertEquals("com.calmelio.ctm.recording.sds.RecordingMgr", settings.getProperty("recordingmgr", "class"));
		assertNull(settings.getProperty("streaming", "kept", null));
		// before 5.3.100.497 the streaming source address is taken from the CS private address
		assertEquals("127.0.0.1", settings.getProperty("streamingmgr", "sourcertpaddress"));
	}
}
