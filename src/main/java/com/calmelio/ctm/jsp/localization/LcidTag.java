/*
 * Prints the LCID string that the "LocalizationMgr" object returns for the locale of the nearest
 * enclosing ResourceTag, and fails when there is no such ancestor.
 */
package com.calmelio.ctm.jsp.localization;

import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.localization.ILocalizationMgr;

import java.util.Locale;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class LcidTag extends TagSupport
{
	private static final long	serialVersionUID	= 1L;

	@Override
	public int doStartTag() throws JspTagException
	{
		ResourceTag tag = (ResourceTag) findAncestorWithClass(this, ResourceTag.class);
		if (null != tag)
		{
			Locale locale = tag.getLocale();
			try
			{
				ILocalizationMgr localizationMgr = (ILocalizationMgr) ObjectFactory.getObject("LocalizationMgr");

				String lcid = localizationMgr.getLcid(locale);
				pageContext.getOut().write(lcid);
			}
			catch (Throwable e)
			{
				// Failures from the factory lookup, the manager or the page writer all surface as
				// a JspTagException.
				throw new JspTagException(e);
			}
		}
		else
			throw new JspTagException("LcidTag must be inside a ResourceTag");

		return SKIP_BODY;
	}
}
