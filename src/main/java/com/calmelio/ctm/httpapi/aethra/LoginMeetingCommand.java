/*
 * Adapts the inherited meeting login to a single conference control server. The access check
 * forces the meeting id to that server's host. The execute output gets a type attribute on its
 * meeting element. The public error codes gain one extra code, which is computed once and cached.
 */
package com.calmelio.ctm.httpapi.aethra;

import com.calmelio.ctm.conference.IAlias;
import com.calmelio.ctm.conference.errors.ConferenceControlNotAvailableException;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.sds.AbstractLoginMeetingCommand;
import com.calmelio.ctm.httpapi.sds.Helper;
import com.calmelio.ctm.servers.IServerControl;
import com.calmelio.ctm.servers.sds.IServerPool;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginMeetingCommand extends com.calmelio.ctm.httpapi.sds.LoginMeetingCommand
{
	/**
	 * Cached result of getPublicErrorCodes; it is null until the first call.
	 */
	private int[]errorCodes;

	@Override
	protected AbstractLoginMeetingCommand.MeetingInfo checkMeetingAccess(Authentication auth, HttpServletRequest req,
		HttpServletResponse resp, Parameters prm, boolean checkConferenceMeeting,
		boolean checkStreamingMeeting, boolean accessCheck)throws Exception
	{
		IServerPool serverPool = Helper.Tools.getServerPool();
		
		IServerControl meetingControl = (IServerControl)serverPool.getConferenceControl();
		if(null!=meetingControl)
		{
			// Any meeting id sent with the request is overwritten with the control server's host,
			// so the inherited check runs against that server.
			prm.putParameter("meetingid", meetingControl.getServerAddress().getHost());
			AbstractLoginMeetingCommand.MeetingInfo mi = super.checkMeetingAccess(auth,req,resp,prm,checkConferenceMeeting,
				checkStreamingMeeting,accessCheck);

			auth.setAttribute(IAlias.Type.E164.toString(),null);	// Clear the E164 alias attribute
			return mi;
		}
		else
		{
			// Without a control server, the access check ends with this exception.
			throw new ConferenceControlNotAvailableException("No meeting control server configured");
		}
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp,
		Parameters prm, StringBuilder output) throws Exception
	{
		super.execute(auth,req,resp,prm,output);
		int ind = output.indexOf("<meeting ");
		if(ind>=0)
		{
			// Offset 9 is the length of "<meeting ", so the attribute lands right after the
			// element name; only the first occurrence is changed.
			output.insert(ind+9,"type=\"XT1000\" ");
		}
	}

	@Override
	public int[]getPublicErrorCodes()
	{
		if(null!=errorCodes)
		{
			return errorCodes;
		}
		
		// For example, a three-code base list becomes four entries, with 15002 last.
		int[]superErrorCodes = super.getPublicErrorCodes();
		int[]updatedErrorCodes = new int[superErrorCodes.length+1];
		System.arraycopy(superErrorCodes,0,updatedErrorCodes,0,superErrorCodes.length);
		updatedErrorCodes[superErrorCodes.length] = 15002;
		errorCodes = updatedErrorCodes;
		return updatedErrorCodes;
	}
}
