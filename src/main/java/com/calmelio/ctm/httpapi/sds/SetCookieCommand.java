/*
 * Sets one cookie on the response, built from the request's "key" and "value" parameters, and does
 * so only when both are present. The path defaults to the request's context path and always gets a
 * trailing slash. Expiry comes from "expires", read as seconds or as a date, and is session-only
 * when that parameter is absent. HttpOnly comes from "httponly"; without it, only the
 * CONFSESSIONID cookie takes its value from the "redundancy.httponly" setting.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.AbstractPublicCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.util.DateTimeUtils;
import com.calmelio.ctm.util.DebugHelper;

import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SetCookieCommand extends AbstractPublicCommand {

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception {
		String sCookieKey = params.getNotEmptyStringParameter("key");
		String sCookieValue = params.getNotEmptyStringParameter("value");

		// If either value is null, no cookie is added and the command writes nothing to the
		// response body.
		if (sCookieKey != null && sCookieValue != null) {
			Cookie cookie = new Cookie(sCookieKey, sCookieValue);

			// Determine the path. Path must end with a slash
			String sPath = params.getNotEmptyStringParameter("path", null);
			if (sPath == null) {
				sPath = req.getContextPath();
			}
			// For example, a context path of "/app" becomes "/app/", and an empty context path
			// becomes "/".
			cookie.setPath(sPath.endsWith("/") ? sPath : sPath + '/');

			// Use max age: negative - until browser session closed; positive - in seconds
			String sExpires = params.getNotEmptyStringParameter("expires", null);
			if (null != sExpires) {
				try {
					// A value such as "3600" keeps the cookie for an hour; "0" asks the browser to
					// delete it, and a negative number makes it a session cookie.
					cookie.setMaxAge(Integer.parseInt(sExpires));
				} catch (NumberFormatException e) {
					// Try a date value
					Date date = DateTimeUtils.stringToDate(sExpires);
					if (date != null) {
						// Seconds left until the date, clamped at 0, so a date in the past deletes
						// the cookie; a date 90.5 s ahead gives 90.
						cookie.setMaxAge((int) Math.max(0L, (date.getTime() - System.currentTimeMillis()) / 1000));
					} else {
						// The max age then stays at the servlet Cookie default of -1.
						DebugHelper.writeDebugMessage("SetCookieCommand: Invalid value of expires parameter: " + sExpires
								+ ". Ignoring it...");
					}
				}
			} else {
				cookie.setMaxAge(-1);
			}

			// Set http only parameter. Default value is propagated only for 'CONFSESSIONID' cookie, taken from
			// setting 'redundancy.httponly'
			Boolean httpOnly = params.getBooleanParameter("httponly", null);
			if (httpOnly == null) {
				// Any other cookie without an explicit flag keeps the Cookie default, which is not
				// HttpOnly.
				if (sCookieKey.equals("CONFSESSIONID")) {
					cookie.setHttpOnly(Helper.Tools.getSettingMgr().getPropertyAsBoolean("redundancy", "httponly", false));
				}
			} else {
				cookie.setHttpOnly(httpOnly.booleanValue());
			}
			resp.addCookie(cookie);
		}
	}

	@Override
	public int[] getPublicErrorCodes() {
		return null;
	}
}
