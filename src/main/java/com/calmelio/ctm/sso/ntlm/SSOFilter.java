package com.calmelio.ctm.sso.ntlm;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.jsp.sds.Settings;
import com.calmelio.ctm.jsp.sds.login.UserHelper;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Single sign-on of the portal's pages: where UserHelper.canAttemptSSO allows it (user
 * authentication and [authentication] integratewindowsauth on, no user logged in, SSO cookie not
 * "0"), logs the browser's Windows user in through NTLM; the rest pass on. A refused attempt sets the SSO cookie to
 * "0", so that the page's own login remains.
 */
public class SSOFilter implements Filter {

	public static final String SSO_LOGIN = SSOFilter.class.getName() + ".SSO_LOGIN";

	private static final String ATTR_AUTH = Authentication.class.getName();

	@Override
	public void init(FilterConfig config) {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		Logger logger = Logger.getLogger(getClass().getPackage().getName());
		boolean attempt = false;
		try {
			// the settings first: without integrated Windows authentication the directory is not asked
			attempt = Settings.getManager().getPropertyAsBoolean("authentication", "integratewindowsauth", false)
					&& UserHelper.canAttemptSSO(req, resp, true);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Single sign-on could not be attempted", e);
		}
		if (attempt) {
			HttpSession session = req.getSession(false);
			Authentication auth = null != session ? (Authentication) session.getAttribute(ATTR_AUTH) : null;
			if (null == auth) {
				auth = new Authentication();
			}
			try {
				if (null == NTLM.getInstance().negotiate(req, resp, auth)) {
					// the handshake goes on with the 401 challenge
					return;
				}
				req.getSession().setAttribute(ATTR_AUTH, auth);
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "Single sign-on refused", e);
				Cookie cookie = new Cookie("SSO", "0");
				cookie.setPath(req.getContextPath());
				resp.addCookie(cookie);
			}
		}
		chain.doFilter(request, response);
	}
}
