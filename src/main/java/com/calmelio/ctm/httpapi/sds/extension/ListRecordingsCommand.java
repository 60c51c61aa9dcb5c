/*
 * Lists the recordings of one organization. execute fetches every recording from the recording
 * manager and keeps those whose organization ID equals the organizationid parameter. It then
 * writes them as a recordings element through the extension Helper.
 */
package com.calmelio.ctm.httpapi.sds.extension;

import com.calmelio.ctm.httpapi.AbstractPublicCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.IRecordingMgr;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ListRecordingsCommand extends AbstractPublicCommand {

	private static final String PARAMETER_ORGANIZATION_ID = "organizationid";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.httpapi.AbstractPublicCommand#execute(com.calmelio.ctm.httpapi.Authentication,
	 * javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.calmelio.ctm.httpapi.Parameters,
	 * java.lang.StringBuilder)
	 */
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb)
			throws Exception {

		String organizationID = params.getNotEmptyStringParameter(PARAMETER_ORGANIZATION_ID);
		IRecordingMgr manager = com.calmelio.ctm.httpapi.sds.Helper.Tools.getRecordingMgr();
		IRecordedMeeting meetings[] = manager.listRecordingInfo();
		List<IRecordedMeeting> matches = new ArrayList<IRecordedMeeting>();

		for (IRecordedMeeting meeting : meetings) {
			// Because equals is called on the request value, a meeting with a null organization ID
			// is skipped instead of throwing.
			if (organizationID.equals(meeting.getOrganizationID())) {
				matches.add(meeting);
			}
		}

		// With no matches the output is an empty recordings element, not an error.
		Helper.buildRecordingInfoListXML(sb, matches);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.httpapi.AbstractPublicCommand#getPublicErrorCodes()
	 */
	@Override
	public int[] getPublicErrorCodes() {
		// This returns null instead of an array, unlike the other commands.
		return null;
	}
}
