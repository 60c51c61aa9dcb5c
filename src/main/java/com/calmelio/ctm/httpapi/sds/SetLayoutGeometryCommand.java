/*
 * Moderator command that applies a numeric geometry type to one layout of a meeting, through the
 * call-control manager.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SetLayoutGeometryCommand extends AbstractModerationCommand {

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception {
		String meetingID = params.getNotEmptyStringParameter("meetingid");
		String layoutID = params.getNotEmptyStringParameter("layoutid");
		int geometryType = params.getPositiveIntegerParameter("geometry");

		ICallControlMgr mgr = Helper.Tools.getCallControlMgr();
		// The meeting and layout IDs are passed through as given, with null as the third argument.
		mgr.setLayoutGeometry(meetingID, layoutID, null, geometryType);
	}
}
