/*
 * Applies a partial edit to one recording. execute loads the recording by id, compares each
 * optional request parameter with the stored value, sets only the values that differ, and saves
 * once at the end. A missing recording raises RecordedMeetingNotFoundException. A meeting that is
 * not a RecordedMeeting raises InvalidParameterException, because only that class has the setters
 * used here.
 */
package com.calmelio.ctm.httpapi.sds.extension;

import com.calmelio.ctm.httpapi.AbstractPublicCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.InvalidParameterException;
import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.IRecordingMgr;
import com.calmelio.ctm.recording.RecordedMeeting;
import com.calmelio.ctm.recording.errors.RecordedMeetingNotFoundException;

import java.util.Arrays;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditRecordingInformationCommand extends AbstractPublicCommand {

	private static final String PARAMETER_ID = "id";

	private static final String PARAMETER_NAME = "name";
	private static final String PARAMETER_DESCRIPTION = "description";
	private static final String PARAMETER_STARTTIMEOFFSET = "starttimeoffset";
	private static final String PARAMETER_STOPTIMEOFFSET = "stoptimeoffset";
	private static final String PARAMETER_OWNERPIN = "ownerpin";
	private static final String PARAMETER_ACCESSPIN = "accesspin";
	private static final String PARAMETER_CATEGORIES = "categories";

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

		// get recording id
		String id = params.getNotEmptyStringParameter(PARAMETER_ID);

		IRecordingMgr manager = com.calmelio.ctm.httpapi.sds.Helper.Tools.getRecordingMgr();
		IRecordedMeeting meeting = manager.getRecordingInfo(id);

		// check if there is such recording
		if (meeting == null) {
			throw new RecordedMeetingNotFoundException("No recording with specified ID: " + id);
		}

		if (meeting instanceof RecordedMeeting) {
			RecordedMeeting rm = (RecordedMeeting) meeting;
			// The flag stays false when every supplied value matches the stored one, so a request
			// that changes nothing never calls updateRecording.
			boolean update = false;
			String value;

			// A null default marks an absent parameter. Each string field below changes only when
			// its parameter is present and differs from the stored value.
			value = params.getStringParameter(PARAMETER_NAME, null);

			if (value != null && !value.equals(rm.getName())) {
				rm.setName(value);
				update = true;
			}

			value = params.getStringParameter(PARAMETER_DESCRIPTION, null);

			if (value != null && !value.equals(rm.getDescription())) {
				rm.setDescription(value);
				update = true;
			}

			value = params.getStringParameter(PARAMETER_OWNERPIN, null);

			if (value != null && !value.equals(rm.getOwnerPIN())) {
				rm.setOwnerPIN(value);
				update = true;
			}

			value = params.getStringParameter(PARAMETER_ACCESSPIN, null);

			if (value != null && !value.equals(rm.getAccessPIN())) {
				rm.setAccessPIN(value);
				update = true;
			}

			value = params.getStringParameter(PARAMETER_CATEGORIES, null);

			if (value != null) {
				// Categories are split on semicolons or commas and then trimmed. StringTokenizer
				// skips empty tokens, so "a,,b" gives two entries.
				StringTokenizer tok = new StringTokenizer(value, ";,");
				int count = tok.countTokens();
				String[] categories = new String[count];

				for (int i = 0; i < count; i++) {
					categories[i] = tok.nextToken().trim();
				}

				// The comparison ignores order. For input "b; a" against stored {a, b}, both
				// sorted arrays read {a, b}, so nothing is updated. When they differ, the unsorted
				// array is stored in the order it was given.
				String[] compareCategories = Arrays.copyOf(categories, categories.length);
				String[] oldCategories = rm.getCategories();

				Arrays.sort(compareCategories);
				Arrays.sort(oldCategories);

				if (!Arrays.equals(compareCategories, oldCategories)) {
					rm.setCategories(categories);
					update = true;
				}
			}

			// -1 stands for an absent offset, so an offset of exactly -1 can never be set through
			// this command.
			long lValue = params.getLongParameter(PARAMETER_STARTTIMEOFFSET, -1L);

			if (lValue != -1L && lValue != rm.getStartTimeOffset()) {
				rm.setStartTimeOffset(lValue);
				update = true;
			}

			lValue = params.getLongParameter(PARAMETER_STOPTIMEOFFSET, -1L);

			if (lValue != -1L && lValue != rm.getStopTimeOffset()) {
				rm.setStopTimeOffset(lValue);
				update = true;
			}

			// apply modifications
			if (update) {
				// One save covers all the fields that changed.
				manager.updateRecording(rm);
			}
		}
		else {
			// The message includes the actual class name, so it shows which implementation the
			// manager returned.
			throw new InvalidParameterException("The recorded meeting with the id \"" + id + "\" is of an unexpected type: "
					+ meeting.getClass().getName());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.httpapi.AbstractPublicCommand#getPublicErrorCodes()
	 */
	@Override
	public int[] getPublicErrorCodes() {
		// This is the same public error code list that the delete, get and stop commands return.
		return new int[] { 13501 };
	}
}
