/*
 * Clears the lecturer of a meeting by passing the required meetingid parameter to the call control
 * manager, and declares the public error codes this request may report.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UnsetLecturerCommand extends AbstractModerationCommand {

	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		Helper.Tools.getCallControlMgr().unsetLecturer(sMeetingID);
	}

	public int[] getPublicErrorCodes() {
		return new int[] { 3000, 3005, 3013, 5037, 5082 };
	}

}
