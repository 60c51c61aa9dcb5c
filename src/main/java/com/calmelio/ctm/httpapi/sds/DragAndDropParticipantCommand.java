/*
 * Moderator variant of the drag-and-drop command. It keeps the inherited execute flow but requires
 * moderator access, reads the target layout from the "layoutid" parameter instead of the sender's
 * own layout, and takes the dragged participant from an optional "cuid" parameter.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DragAndDropParticipantCommand extends DragAndDropInMyLayoutCommand {
	@Override
	public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params) throws Exception {
		// authorize the client as a moderator for this meeting
		AbstractModerationCommand.checkModeratorAccess(auth, req, resp, params);
	}

	public int[] getPublicErrorCodes() {
		return new int[] { 3000, 3005, 3013, 5037, 5081, 6000 };
	}

	@Override
	protected String getLayoutID(Parameters params) throws Exception {
		return params.getNotEmptyStringParameter("layoutid");
	}

	@Override
	protected String getParticipantID(Parameters params) throws Exception {
		// The null default makes cuid optional; when it is absent, the inherited execute passes a
		// null participant to call control.
		return params.getNotEmptyStringParameter("cuid", null);
	}
}
