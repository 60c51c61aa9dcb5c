/*
 * Custom JSP tag that writes the base home URL: the external name from the settings section,
 * followed by "mt/<alias>/" when the current user has an organization alias. Any failure is
 * rethrown as a JspTagException.
 */
package com.calmelio.ctm.jsp.sds;

import com.calmelio.ctm.jsp.sds.login.UserHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class HomeTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	public int doStartTag() throws JspTagException {
		try {
			String sPath = Settings.getManager().getProperty("settings", "externalname");
			JspWriter out = pageContext.getOut();
			out.write(sPath);
			
			UserHelper userHelper = new UserHelper((HttpServletRequest)pageContext.getRequest());
			String sOrganizationAlias = userHelper.getOrganizationAlias();
			if (null != sOrganizationAlias) {
				out.write("mt/");
				out.write(sOrganizationAlias);
				out.write('/');
			}
		}
		catch (Throwable t) {
			throw new JspTagException(t);
		}
		// Returns 0, the value of SKIP_BODY, so the tag body is not evaluated.
		return 0;
	}
}
