/*
 * Selects the aethra edition, sets the scopia and cs servers to null and writes a ctmx.ini.bak at
 * version 7.5.0 into the data directory before start. The upgrade therefore runs during
 * TestServer.start, and the test only reads the outcome from SettingMgr. The assertions cover
 * values carried over from the backup, keys the backup lacks and a key expected to stay absent.
 */
package com.calmelio.ctm.upgrade.aethra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calmelio.ctm.TestServer;
import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.tools.ObjectFactory;

/** The Aethra edition upgrades the settings of an older version found beside its own at start. */
public class UpgradeMgrTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.edition("aethra");
		TestServer.setting("servers", "scopia", null);
		TestServer.setting("servers", "cs", null);
		// Written before TestServer.start, because the upgrade only looks for the backup at start.
		Files.write(new File(TestServer.dataDir(), "ctmx.ini.bak").toPath(), Arrays.asList("[settings]",
				"version=7.5.0", "systemid=upgrade-test", "", "[meetingmgr]", "maxsendrate=512"), StandardCharsets.UTF_8);
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	@Test
	public void settingsOfSevenFiveAreUpgraded() throws Exception {
		ISettingsMgr settings = (ISettingsMgr) ObjectFactory.getObject("SettingMgr");
		// upgrademgr/upgraded = true marks that the upgrade ran.
		assertEquals("true", settings.getProperty("upgrademgr", "upgraded", null));
		assertEquals("upgrade-test", settings.getProperty("settings", "systemid", null));
		// None of these keys is in the backup, so the expected values must come from the upgrade
		// itself.
		assertEquals("G722.1.24K,G711U.64K", settings.getProperty("meetingmgr", "audiocodec", null));
		assertEquals("itms-apps://itunes.apple.com/app/id000000000", settings.getProperty("entry", "mobileappurl", null));
		assertEquals("384", settings.getProperty("conferencemgr", "magicportcallrate", null));
		// the blocks for versions before 7.5.0 are left out
		assertEquals("512", settings.getProperty("meetingmgr", "maxsendrate", null));
		assertNull(settings.getProperty("streamingmgr", "audiocodec", null));
	}
}
