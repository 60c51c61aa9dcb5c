/*
 * Handles the unmute counterpart of the media channel mute request by reusing the inherited
 * performMute with its flag set to false.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UnmuteMediaChannelCommand extends MuteMediaChannelCommand {

	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		performMute(params, false);
	}
}
