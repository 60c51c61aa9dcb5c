package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.AbstractPublicCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Used to retrieve all connectivity information needed for successful connection (meeting/conference status, and
 * gateway information) for a meeting over the HTTP API, without requiring any type of authentication.
 * User must only specify the meeting ID.
 */
public class MeetingAccessInfoCommand
		extends AbstractPublicCommand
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
		// The meeting_id of the conference to retrieve.
		String sMeetingID = params.getStringParameter("meetingid");
		// No authentication is required here, so the organization is passed by alias rather than
		// by authenticated organization ID.
		Helper.buildMeetingAccessInfoXML(sb, sMeetingID, auth.getOrganizationAlias());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.httpapi.ICommand#getPublicErrorCodes()
	 */
	public int[] getPublicErrorCodes()
	{
		// Only this error code is exposed publicly for this command.
		return new int[] {3000};
	}
}
