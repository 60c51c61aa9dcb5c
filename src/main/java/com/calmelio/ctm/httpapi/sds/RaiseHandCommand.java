/*
 * Raises the caller's hand in a meeting, but only for a session with a participant login, meaning
 * a CUID attribute. If the requested cuid differs from the session's CUID, the call is still
 * allowed when the session's CALLME address resolves, through the call status, to a participant
 * with the requested CUID. After these checks, execute calls sendRaiseHandRequest.
 * LowerHandCommand overrides that hook to send false instead of true.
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
 * Used to raise hand over the HTTP API.
 * 
 */
public class RaiseHandCommand
		extends AbstractParticipantCommand
{
	public RaiseHandCommand()
	{
		super(false);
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
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sCUID = params.getNotEmptyStringParameter("cuid");

		String sExistingCUID = (String)auth.getAttribute("CUID");
		if (null != sExistingCUID)
		{
			// The comparison ignores case, so a session CUID of "ABC" accepts a request for "abc"
			// without the call-me-back check.
			if (!sCUID.equalsIgnoreCase(sExistingCUID))
			{
				String sAddress = (String)auth.getAttribute("CALLME");
				if (null == sAddress)
				{
					throw new NotAuthorizedException("Another participant is already logged in to a meeting");
				}
				IParticipant callMeBack = Helper.Tools.getCallControlMgr().getCallStatus(sMeetingID, Helper.buildParticipantList(sAddress, true, false)[0]);
				if (!sCUID.equalsIgnoreCase(callMeBack.getCUID()))
				{
					throw new NotAuthorizedException("Another participant is already logged in to a meeting (call me back CUID does not match)");
				}
			}
			sendRaiseHandRequest(sMeetingID, sCUID);
		}
		else
		{
			throw new HttpAPIException(3005, "Participant login is required");
		}
	}

	/**
	 * Override this method for RaiseHandCommand and LowerHandCommand implementation.
	 * 
	 * @throws Exception
	 */
	protected void sendRaiseHandRequest(String sMeetingID, String sCUID)
		throws Exception
	{
		// Raising hand
		Participant participant = new Participant();
		// The CUID is lowercased so the call control manager receives the same form whatever case
		// the request used.
		participant.setCUID(sCUID.toLowerCase());
		Helper.Tools.getCallControlMgr().raiseHand(sMeetingID, participant, true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.httpapi.ICommand#getPublicErrorCodes()
	 */
	public int[] getPublicErrorCodes()
	{
		return new int[] {1070, 3000, 3005, 5037, 6000};
	}
}
