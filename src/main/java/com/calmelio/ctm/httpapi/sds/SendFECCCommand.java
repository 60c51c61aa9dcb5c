/*
 * Sends a far-end camera control action to one participant of a meeting through the call control
 * manager. The action and the optional sensitivity are normalized before they are sent.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Used to send FECC over the HTTP API.
 * 
 */
public class SendFECCCommand
		extends AbstractModerationCommand
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.calmelio.ctm.httpapi.ICommand#execute(com.calmelio.ctm.httpapi
	 * .Authentication, javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse, com.calmelio.ctm.httpapi.Parameters,
	 * java.lang.StringBuilder)
	 */
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sParticipant = params.getNotEmptyStringParameter("participant");
		String sAction = params.getNotEmptyStringParameter("action");
		String sSensitivity = params.getNotEmptyStringParameter("sensitivity", null);
		// Both values are lowercased before StringUtils.capitalize, so "LEFT" and "left" arrive in
		// the same form; an absent sensitivity is passed as null.
		Helper.Tools.getCallControlMgr().sendFECC(sMeetingID, Helper.parseParticipant(sParticipant, false), StringUtils.capitalize(sAction.toLowerCase()), (null != sSensitivity ? StringUtils.capitalize(sSensitivity.toLowerCase()) : null));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.httpapi.ICommand#getPublicErrorCodes()
	 */
	public int[] getPublicErrorCodes()
	{
		return new int[] {1070, 3000, 3004, 3005, 3013, 6000, 5037};
	}
}
