/*
 * Changes one participant's video layout, using the participant check with CUID matching on. The
 * layout parameter selects one of three paths. personal builds or copies a personal layout,
 * default copies the meeting's Live layout, and any other value is matched against layout IDs.
 * Layouts found in the meeting are cloned before they are changed or sent. The chosen layout and
 * the single participant then go to the call control manager.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.httpapi.errors.InvalidParameterException;
import com.calmelio.ctm.meetings.ICallControlMgr;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChangeLayoutCommand extends AbstractParticipantCommand {
	public ChangeLayoutCommand() {
		// true enables the CUID match, so the cuid parameter must equal the session's CUID.
		super(true);
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sLayout = params.getNotEmptyStringParameter("layout");
		String sParticipant = getParticipantID(params);

		IMeeting meeting = Helper.Tools.getMeetingMgr().getMeeting(sMeetingID);
		if (null != meeting) {
			Layout layout = null;
			// The personal keyword ignores case. When isLPPOn is true, a new Personal layout is
			// built from request parameters; otherwise the meeting's own Personal layout is
			// reused.
			if (sLayout.equalsIgnoreCase("personal")) {
				if (meeting.isLPPOn()) {
					layout = new Layout();
					layout.setVideoRole(Layout.VideoRole.Personal);

					// An optional positive geometry becomes the only available geometry at index
					// 0. For example, geometry=4 gives geometries {4} and current index 0.
					Integer geometryType = params.getPositiveIntegerParameter("geometry", null);
					if (null != geometryType) {
						int geometry = geometryType.intValue();
						layout.setAvailableVideoGeometries(new int[] { geometry });
						layout.setCurrentVideoGeometryIndex(0);
					}

					String sDynamicMode = params.getNotEmptyStringParameter("dynamic", null);
					if(null != sDynamicMode) {
						try {
	                        // A true value sets On and a false value leaves the mode unset. A
	                        // ClassCastException from getBooleanFromString leads to Enum.valueOf,
	                        // which needs the exact, case-sensitive constant name; any other text
	                        // rejects the dynamic parameter.
	                        if(StringUtils.getBooleanFromString(sDynamicMode)) {
	                        	layout.setDynamicMode(Layout.DynamicMode.On);
	                        }
                        } catch (ClassCastException e) {
	                        try {
		                        layout.setDynamicMode(Layout.DynamicMode.valueOf(sDynamicMode));
	                        } catch (IllegalArgumentException e1) {
		                        throw new InvalidParameterException("dynamic");
	                        }
                        }
					} else {
						// If neither dynamic nor geometry is given, the mode defaults to On. A
						// geometry alone leaves it unset.
						if(null == geometryType) {
							layout.setDynamicMode(Layout.DynamicMode.On);
						}
					}
				} else {
					// The first Personal layout found is copied and relabelled Live. A null array
					// or no match throws 5080.
					Layout[] layouts = meeting.getDesktopVideoLayouts();
					if (null != layouts) {
						for (int i = 0; i < layouts.length; i++) {
							if (layouts[i].getVideoRole() == Layout.VideoRole.Personal) {
								layout = layouts[i].clone();
								layout.setVideoRole(Layout.VideoRole.Live);
								break;
							}
						}
					}
					if (null == layout) {
						throw new HttpAPIException(5080, "Personal layouts are not available for this meeting");
					}
				}
			} else {
				Layout[] layouts = meeting.getDesktopVideoLayouts();

				// A null or empty array leaves layout null, which falls through to the errors
				// below.
				if (null != layouts && layouts.length > 0) {
					if (sLayout.equalsIgnoreCase("default")) {
						for (int i = 0; i < layouts.length; i++) {
							if (layouts[i].getVideoRole() == Layout.VideoRole.Live) {
								layout = layouts[i].clone();
								break;
							}
						}
					} else {
						// Layout IDs compare case-sensitively, unlike the personal and default
						// keywords.
						for (int i = 0; i < layouts.length; i++) {
							if (sLayout.equals(layouts[i].getID())) {
								layout = layouts[i].clone();
								break;
							}
						}
					}
				}
				if (null == layout) {
					if (sLayout.equalsIgnoreCase("default")) {
						throw new InternalServerErrorException("Could not retrieve default conference layout info");
					}
					throw new InternalServerErrorException("Could not retrieve layout info for specified layout ID: " + sLayout);
				}
			}

			// Built with both flags false; only element 0 is used.
			IParticipant participant = Helper.buildParticipantList(sParticipant, false, false)[0];
			ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
			callControlMgr.changeParticipantLayout(sMeetingID, participant, layout);
		} else {
			throw new HttpAPIException(3000, "No meeting with specified ID" + sMeetingID);
		}
	}

	@Override
	public int[] getPublicErrorCodes() {
		return new int[]{1070, 3000, 3005, 5037, 5080};
	}
}
