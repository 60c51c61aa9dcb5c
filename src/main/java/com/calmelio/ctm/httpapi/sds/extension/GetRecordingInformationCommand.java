/*
 * Returns the details of one recording. execute looks the recording up by id through the recording
 * manager and appends it to the response buffer in the extension Helper's full form, which
 * includes offsets, PINs and rate. An unknown id raises RecordedMeetingNotFoundException and
 * nothing is written.
 */
package com.calmelio.ctm.httpapi.sds.extension;

import com.calmelio.ctm.httpapi.AbstractPublicCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.IRecordingMgr;
import com.calmelio.ctm.recording.errors.RecordedMeetingNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetRecordingInformationCommand extends AbstractPublicCommand {

	private static final String PARAMETER_ID = "id";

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

		String id = params.getNotEmptyStringParameter(PARAMETER_ID);
		IRecordingMgr manager = com.calmelio.ctm.httpapi.sds.Helper.Tools.getRecordingMgr();
		// A null result from getRecordingInfo is the only not-found case checked here.
		IRecordedMeeting meeting = manager.getRecordingInfo(id);

		if (meeting != null) {
			// This uses the editable form, unlike the list command, so the PIN, offset and rate
			// attributes appear in this output.
			Helper.buildRecordingInfoExtensionXML(sb, meeting);
		}
		else {
			throw new RecordedMeetingNotFoundException("No recording with specified ID: " + id);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.httpapi.AbstractPublicCommand#getPublicErrorCodes()
	 */
	@Override
	public int[] getPublicErrorCodes() {
		return new int[] { 13501 };
	}
}
