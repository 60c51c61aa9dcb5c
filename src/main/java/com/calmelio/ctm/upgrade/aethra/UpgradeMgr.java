/*
 * Writes version-gated settings changes during an upgrade, overriding the base upgrade manager's
 * hook. Blocks are independent and run in ascending threshold order, so later writes overwrite
 * earlier ones.
 */
package com.calmelio.ctm.upgrade.aethra;

import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.settings.ISettingsWriter;
import com.calmelio.ctm.util.StringUtils;

/**
 * Provides software version upgrade specific routines.
 */
public class UpgradeMgr extends com.calmelio.ctm.upgrade.sds.UpgradeMgr {
protected void doVersionSpecificUpgrade(final String sFromVersion, final ISettingsMgr settings, final ISettingsMgr backup,
		final ISettingsWriter writer) throws Exception {
	// Each block applies the settings changes needed when upgrading from a version older than the given one.
	if ( StringUtils.compareVersions(sFromVersion, "2.0.100.175") < 0 ) {
		writer.setProperty("meetingmgr", "maxsendrate", "");
		writer.setProperty("meetingmgr", "maxreceiverate", "");
		writer.setProperty("streamingmgr", "audiocodec", "G722.1.24K");
	}
	if ( StringUtils.compareVersions(sFromVersion, "2.1.0.035") < 0 ) {
		writer.setProperty("meetingmgr", "maxsendrate", "190");
	}
	if ( StringUtils.compareVersions(sFromVersion, "7.6.100.105") < 0 ) {
		// This key sits under meetingmgr, separate from the streamingmgr audiocodec key written
		// above.
		writer.setProperty("meetingmgr", "audiocodec", "G722.1.24K,G711U.64K");
	}
	if ( StringUtils.compareVersions(sFromVersion, "7.7.0.037") < 0 ) {
		writer.setProperty("entry", "mobileappurl", "itms-apps://itunes.apple.com/app/id000000000");
		writer.setProperty("conferencemgr", "magicportcallrate", "384");
	}
}
}
