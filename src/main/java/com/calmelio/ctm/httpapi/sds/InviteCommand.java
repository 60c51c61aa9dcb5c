/*
 * Dials an address into a meeting and writes the resulting invitee as XML. Authorization first
 * applies the inherited moderation check. Then, when the organization's settings allow invitations
 * only from authenticated users, it rejects callers that are not valid users.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.directory.GlobalSettings;
import com.calmelio.ctm.directory.errors.DirectoryException;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.NotAuthorizedException;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InviteCommand extends AbstractModerationCommand
{
	@Override
	public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp,
			Parameters params) throws Exception
	{
		// The inherited check runs first, so a caller who fails it is rejected before the
		// directory is consulted.
		super.authorizeRequest(auth, req, resp, params);

		try {
			GlobalSettings globalSettings = Helper.Directory.getAuthorizationSettings(auth.getOrganizationID());

			if (globalSettings.getOnlyAuthenticatedUserCanInvite() && !auth.isValidUser()) {
				throw new NotAuthorizedException("Only authenticated users can invite");
			}
		} catch (DirectoryException e) {
			throw new NotAuthorizedException("Could not acquire the authorization settings", e);
		}
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sAddress = params.getNotEmptyStringParameter("address");

		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		// The address is passed to the call manager exactly as given; both it and the meeting ID
		// must be non-empty.
		IParticipant participant = callControlMgr.callParticipant(sMeetingID, sAddress);
		Helper.buildInviteeXML(sb, participant);
	}
	
	@Override
	public int[] getPublicErrorCodes()
	{
		return new int[] { 3000, 3005, 3013, 5037, 4010 };
	}
}
