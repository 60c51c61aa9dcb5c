/*
 * Writes to the page the request's base URL followed by the "packages" property from the
 * "installmgr" settings section, and skips the tag body.
 */
package com.calmelio.ctm.jsp.sds;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This tag is used to retrieve the path to the packages.xml file.
 */
public class PackagesTag extends TagSupport
{
	private static final long serialVersionUID = 1L;

	@Override
	public int doStartTag() throws JspTagException
	{
		final HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();

		final StringBuffer sURL = request.getRequestURL();
		final String sPath = sURL.substring(0, sURL.indexOf(request.getServletPath()) + 1);

		try
		{
			final String sPackages = com.calmelio.ctm.httpapi.sds.Helper.Tools.getSettingMgr().getProperty("installmgr", "packages");

			final JspWriter out = pageContext.getOut();
			out.write(sPath);
			out.write(sPackages);
		}
		catch (IOException e)
		{
			// Must precede the general catch, since IOException is also an Exception.
			throw new JspTagException(e);
		}
		catch (Exception e)
		{
			throw new JspTagException("Could not retrieve path to packages.xml", e);
		}

		return SKIP_BODY;
	}
}
