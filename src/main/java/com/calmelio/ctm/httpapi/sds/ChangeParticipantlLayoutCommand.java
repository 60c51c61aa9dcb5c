/*
 * Reuses the layout-change logic so a moderator can act on another participant. Authorization
 * switches to the moderation check, and the target is read from the participant parameter instead
 * of cuid.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChangeParticipantlLayoutCommand extends ChangeLayoutCommand {
	@Override
	public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params) throws Exception {
		// Replaces the inherited CUID match completely. The constructor flag of true is read only
		// in the overridden method, so it has no effect here.
		AbstractModerationCommand.checkModeratorAccess(auth, req, resp, params);
	}

	@Override
	public int[] getPublicErrorCodes() {
		return new int[]{3000, 3005, 3013, 5037, 5080, 6000};
	}

	@Override
	protected String getParticipantID(Parameters params) throws Exception {
		return params.getNotEmptyStringParameter("participant");
	}
}
