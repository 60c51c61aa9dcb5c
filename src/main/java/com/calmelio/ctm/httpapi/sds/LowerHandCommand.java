package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.Participant;

/**
 * Used to lower hand over the HTTP API.
 * 
 */
public class LowerHandCommand
		extends RaiseHandCommand
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.httpapi.sds.RaiseHandCommand#sendRaiseHandRequest (java.lang.String, java.lang.String)
	 */
	protected void sendRaiseHandRequest(String sMeetingID, String sCUID)
		throws Exception
	{
		// Lowering hand
		Participant participant = new Participant();
		// Lower-cased as in RaiseHandCommand; the same call with false lowers the hand instead of
		// raising it.
		participant.setCUID(sCUID.toLowerCase());
		Helper.Tools.getCallControlMgr().raiseHand(sMeetingID, participant, false);
	}
}
