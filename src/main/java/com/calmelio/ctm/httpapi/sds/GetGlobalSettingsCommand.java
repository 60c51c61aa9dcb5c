/*
 * Appends up to two settings elements to the response. The first holds the access-authorization
 * flags for the caller's organization, fetched from the directory. The second is added only when
 * the optional "sametime" parameter is true and holds two connector flags read from the settings
 * manager. Either element may be absent, so the response can be empty.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.directory.GlobalSettings;
import com.calmelio.ctm.httpapi.AbstractPublicCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements the "getglobalsettings" command of HttpAPI, returning some global
 * settings of the CTM server.
 */
public class GetGlobalSettingsCommand extends AbstractPublicCommand {
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		// get access authorization settings from Directory Service
		GlobalSettings settings = Helper.Directory.getAuthorizationSettings(auth.getOrganizationID());
		// A null result from the directory omits the settings element without raising an error.
		if (settings != null) {
			sb.append("<settings");
			sb.append(" enableUserAuthentication=\"").append(settings.getEnableUserAuthentication()).append('"');
			sb.append(" allowGuestsAccessMeeting=\"").append(settings.getAllowGuestsAccessMeeting()).append('"');
			sb.append("/>").append("\r\n");
		}
		
		// return SameTime connector specific settings
		boolean sametimeSettings = params.getBoolParameter("sametime", false);
		if (sametimeSettings) {
			ISettingsMgr mgr = Helper.Tools.getSettingMgr();
			sb.append("<sametime");
			// Each connector flag defaults to false when its property is not configured.
			sb.append(" disableExternalLaunch=\"").append(mgr.getPropertyAsBoolean("sametimeconnector", "disableexternallaunch", false)).append('"');
			sb.append(" disableURLInViralMessage=\"").append(mgr.getPropertyAsBoolean("sametimeconnector", "disableurlinviralmessage", false)).append('"');
			sb.append("/>").append("\r\n");
		}
	}
	
	public int[] getPublicErrorCodes() {
		// No public error codes are listed for this command, and callers get null here rather than
		// an empty array.
		return null;
	}
}
