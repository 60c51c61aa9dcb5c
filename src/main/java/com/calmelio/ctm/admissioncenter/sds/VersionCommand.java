/*
 * Answers the public 'version' command with the value of the 'version' key from the 'settings'
 * section of the settings manager.
 */
package com.calmelio.ctm.admissioncenter.sds;

import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.httpapi.AbstractPublicCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.XmlTags;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The 'version' HTTP API command returns the configured system version as a <i>VERSION</i>
 * node in the response XML.
 */
public class VersionCommand extends AbstractPublicCommand {

	public VersionCommand() {
		super();
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb)
			throws Exception {
		// The settings manager is looked up by name on each call rather than kept.
		ISettingsMgr settings = (ISettingsMgr) ObjectFactory.getObject("SettingMgr");
		String sVersion = settings.getProperty("settings", "version", null);
		// If the key is missing, the null value is passed unchanged to the node writer.
		XmlTags.addTextNode(sb, "VERSION", sVersion);
	}

	@Override
	public int[] getPublicErrorCodes() {
		// Returns null rather than an empty array, so this command declares no public error codes.
		return null;
	}
}
