/*
 * Sends a chat message into a meeting. The message is private when a participant parameter is
 * given and public otherwise. authorizeRequest runs the base checks and then, when a cuid
 * parameter is present, requires a matching session CUID. execute uses that cuid as the sender, or
 * no sender when it is absent. Unlike RaiseHandCommand, there is no call-me-back fallback for a
 * mismatched CUID.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.httpapi.errors.NotAuthorizedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Used to send a chat message over the HTTP API.
 * If participant is specified, the message is private, otherwise it is public.
 * 
 */
public class SendChatCommand
		extends AbstractParticipantCommand
{
	/**
	 * Constructor
	 */
	public SendChatCommand()
	{
		super(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.calmelio.ctm.httpapi.sds.AbstractParticipantCommand#authorizeRequest(com.calmelio.ctm.httpapi.Authentication
	 * , javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse,
	 * com.calmelio.ctm.httpapi.Parameters)
	 */
	public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params) throws Exception
	{
		// The base checks run first, so they apply before the cuid checks below.
		super.authorizeRequest(auth, req, resp, params);

		String sCUID = params.getNotEmptyStringParameter("cuid", null);
		if (null != sCUID)
		{
			String sExistingCUID = (String)auth.getAttribute("CUID");
			if (null == sExistingCUID)
			{
				// A cuid was supplied but the session has no participant login.
				throw new HttpAPIException(3005, "Participant login is required");
			}
			else if (!sExistingCUID.equalsIgnoreCase(sCUID))
			{
				// The comparison ignores case, so only a different CUID is refused here.
				throw new NotAuthorizedException("Another participant is already logged in to a meeting");
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.calmelio.ctm.httpapi.ICommand#execute(com.calmelio.ctm.httpapi
	 * .Authentication, javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse, com.calmelio.ctm.httpapi.Parameters,
	 * java.lang.StringBuilder)
	 */
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception
	{
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sMessage = params.getNotEmptyStringParameter("message");
		Participant from = null;
		String sCUID = params.getNotEmptyStringParameter("cuid", null);
		if (null != sCUID)
		{
			from = new Participant();
			// Unlike the raise-hand path, the CUID is passed on in the case the request used.
			from.setCUID(sCUID);
		}

		IParticipant to = null;
		String sParticipant = params.getNotEmptyStringParameter("participant", null);
		if (null != sParticipant) // If the message is private.
		{
			to = Helper.parseParticipant(sParticipant, false);
		}

		// A null to makes the message public, and a null from means no cuid was given, so the
		// message goes out without a participant sender.
		Helper.Tools.getCallControlMgr().sendTextMessage(sMeetingID, sMessage, from, to);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.httpapi.ICommand#getPublicErrorCodes()
	 */
	public int[] getPublicErrorCodes()
	{
		return new int[] {1070, 3000, 3004, 3005, 6000, 5037};
	}
}
