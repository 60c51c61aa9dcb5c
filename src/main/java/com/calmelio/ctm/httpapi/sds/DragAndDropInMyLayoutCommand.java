package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.errors.DragAndDropCoordinatesException;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.InvalidParameterException;
import com.calmelio.ctm.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Moves a participant within a layout. Three request forms are accepted: integer source and
 * destination, two coordinate pairs, or a single source token taken as a CUID with a destination
 * pair.
 */
public class DragAndDropInMyLayoutCommand extends AbstractParticipantCommand {
	public DragAndDropInMyLayoutCommand() {
		super(true);
	}

	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sLayoutID = getLayoutID(params);
		String sParticipantID = getParticipantID(params);

		// the participant is resolved only when an identifier was supplied
		IParticipant participant = (null != sParticipantID ? Helper.buildParticipantList(sParticipantID, false, false)[0] : null);

		// An InvalidParameterException from either integer read falls through to the list form
		// below. A numeric source with a pair destination therefore still takes the list path.
		try {
			// first try to parse source and destination as integers
			int src = params.getIntParameter("source");
			int dest = params.getIntParameter("destination");
			
			Helper.Tools.getCallControlMgr().setParticipantInLayout(sMeetingID, sLayoutID, participant, src, dest);
		} catch (InvalidParameterException ex) {
			// otherwise parse the parameters as a list of coordinates
			String dest = params.getNotEmptyStringParameter("destination");
			// Destination must split into exactly two tokens before either is parsed.
			String[] array = StringUtils.parseList(dest, ",;");
			if (array.length != 2) {
				// "destination" parameter must contain only two integer string
				// tokens
				throw new InvalidParameterException("destination");
			}
			// This catch reports a non-numeric destination token against "destination". Source
			// parse errors are caught further in and reported against "source".
			try {
				// parse destination grid coordinates
				int[] destCoord = new int[] { Integer.parseInt(array[0]), Integer.parseInt(array[1]) };

				// Source is read only after destination has parsed, so a bad destination is
				// reported first.
				String src = params.getNotEmptyStringParameter("source");
				array = StringUtils.parseList(src, ",;");
				// The token count picks the source form: two means grid coordinates, one means a
				// participant CUID, and any other count is rejected.
				if (array.length == 2) {
					try {
						// parse the source grid coordinates
						int[] srcCoord = new int[] { Integer.parseInt(array[0]), Integer.parseInt(array[1]) };

						// invoke call control with the source and destination grid
						// coordinates
						Helper.Tools.getCallControlMgr().setParticipantInLayout(sMeetingID, sLayoutID, participant, srcCoord, destCoord);
					} catch (NumberFormatException ex1) {
						// source is not a list of two coordinates
						throw new InvalidParameterException("source", ex1);
					} catch (DragAndDropCoordinatesException ex1) {
						// silently ignored
					}
				} else if (array.length == 1) {
					// parse source as CUID
					IParticipant srcPart = Helper.buildParticipantList(src, false, false)[0];
					try {
						// invoke call control with the source CUID and
						// destination grid coordinates
						Helper.Tools.getCallControlMgr().setParticipantInLayout(sMeetingID, sLayoutID, participant, srcPart, destCoord);
					} catch (DragAndDropCoordinatesException ex1) {
						// silently ignored
					}
				} else {
					// source is neither a pair of coordinates nor a CUID
					throw new InvalidParameterException("source");
				}
			} catch (NumberFormatException ex1) {
				// destination is not a list of two coordinates
				throw new InvalidParameterException("destination", ex1);
			}
		} catch (DragAndDropCoordinatesException ex) {
			// silently ignored
		}
	}

	public int[] getPublicErrorCodes() {
		return new int[] { 1070, 3000, 3005, 5037, 5081, 6000 };
	}

	/**
	 * Gets the layout identifier. The default implementation returns null, i.e. dragging a participant
	 * is implicitly in sender's local layout. Subclasses can override this behavior.
	 * 
	 * @param params
	 *            the parameters supplied with the HTTP request
	 * @return the ID of the layout in which the participant should be dragged
	 * @throws Exception
	 *             if a valid layout identifier cannot be obtained from the
	 *             request
	 */
	protected String getLayoutID(Parameters params) throws Exception {
		return null;
	}
}
