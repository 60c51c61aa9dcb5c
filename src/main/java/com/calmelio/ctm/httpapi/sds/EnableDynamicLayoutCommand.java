/*
 * Sets the dynamic mode of a meeting layout from the "enable" parameter, which may be a boolean
 * string or the name of a Layout.DynamicMode constant. A boolean maps to On or Off. Other text
 * falls back to a lookup by constant name. An unknown name is reported as an invalid "enable"
 * parameter.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.InvalidParameterException;
import com.calmelio.ctm.meetings.ICallControlMgr;
import com.calmelio.ctm.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements the "enable dynamic layout mode" command of HttpAPI.
 */
public class EnableDynamicLayoutCommand extends AbstractModerationCommand {
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String meetingID = params.getNotEmptyStringParameter("meetingid");
		String layoutID = params.getNotEmptyStringParameter("layoutid");
		String mode = params.getNotEmptyStringParameter("enable");

		ICallControlMgr mgr = Helper.Tools.getCallControlMgr();

		try {
			// A ClassCastException from this conversion is taken to mean non-boolean text, and it
			// routes control to the mode-name lookup in the catch block.
			boolean bMode = StringUtils.getBooleanFromString(mode);
			mgr.setDynamicLayoutMode(meetingID, layoutID, null, bMode ? Layout.DynamicMode.On : Layout.DynamicMode.Off);
		} catch (ClassCastException e) {
			// not a boolean value, try the mode name instead
			try {
				// Enum valueOf needs the exact constant name and throws IllegalArgumentException
				// for any other text, which is rewrapped below.
				mgr.setDynamicLayoutMode(meetingID, layoutID, null, Layout.DynamicMode.valueOf(mode));
			} catch (IllegalArgumentException e1) {
				throw new InvalidParameterException("enable", e1);
			}
		}
	}
}
