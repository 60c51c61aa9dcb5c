/*
 * Moves a participant's video into a meeting layout and then switches the layout to zoom geometry
 * 10. The destination parameter is either a single layout position index or a pair of coordinates,
 * and the coordinate path adds an offset pair chosen from the layout's current video geometry.
 * Layouts in TP mode are left untouched, and drag and drop coordinate failures end the request
 * quietly.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.conference.errors.DragAndDropCoordinatesException;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.InvalidParameterException;
import com.calmelio.ctm.meetings.ICallControlMgr;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ZoomToParticipantCommand extends AbstractParticipantCommand {

	public ZoomToParticipantCommand() {
		super(true);
	}

	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sParticipantID = getParticipantID(params);
		// A single, non-list participant string yields one element, which is taken here.
		IParticipant participant = Helper.buildParticipantList(sParticipantID, false, false)[0];
		ICallControlMgr control = Helper.Tools.getCallControlMgr();

		try {
			String target = params.getNotEmptyStringParameter("destination");

			// A separator at position 0 also counts as no separator, so "5" and ",5" both take the
			// index path while "120,80" takes the coordinate path.
			if (target.indexOf(',') <= 0 && target.indexOf(';') <= 0) { // single layout position index
				int ind = params.getIntParameter("destination");
				control.setParticipantInLayout(sMeetingID, null, participant, ind, 0);
			}
			else { // direct coordinates zoom
				String [] array = StringUtils.parseList(target, ",;");
				// Exactly two entries are accepted: "120;80" passes, while "1,2,3" throws
				// InvalidParameterException.
				if (array.length != 2)
					throw new InvalidParameterException("destination");

				try {
					int [] coordinates = new int [] { Integer.parseInt(array[0]), Integer.parseInt(array[1]) };
					Layout layout = control.getParticipantLayout(sMeetingID, participant);
					if (layout.isTP()) {
						DebugHelper.logger.warning("Received zoomtoparticipant request for meeting " + sMeetingID + ", but meeting is in TP mode. Ignoring request...");
						return;
					}

					int [] ascoordinates;
					// Geometry codes are grouped into three fixed offset pairs passed alongside
					// the coordinates; any geometry not listed gets {0, 0}.
					switch (layout.getCurrentVideoGeometry()) {
					case 21:
					case 27:
					case 33:
					case 42:
					case 61:
					case 82:
					case 120:
						ascoordinates = new int [] { 0, 33 };
						break;
					case 22:
					case 32:
					case 41:
					case 51:
					case 91:
						ascoordinates = new int [] { 50, 0 };
						break;
					case 135:
					case 210:
						ascoordinates = new int [] { 50, 50 };
						break;
					default:
						ascoordinates = new int [] { 0, 0 };
						break;
					}

					control.setParticipantInLayout(sMeetingID, null, participant, coordinates, ascoordinates);
				} catch (NumberFormatException e) {
					throw new InvalidParameterException("destination", e);
				}
			}

			// and now set the actual zoom geometry
			control.setLayoutGeometry(sMeetingID, null, participant, 10);
		} catch (DragAndDropCoordinatesException e) {
			// ignore
		}
	}

	public int[] getPublicErrorCodes() {
		return new int[] { 1070, 3000, 3005, 5037, 5080, 5081 };
	}

}
