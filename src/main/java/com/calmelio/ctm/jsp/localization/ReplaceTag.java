/*
 * Stores its evaluated body text in the enclosing ResourceTag under the id attribute. Later
 * getString lookups for that ID then return this text before the preloaded string. Without an id
 * it does nothing.
 */
package com.calmelio.ctm.jsp.localization;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ReplaceTag extends BodyTagSupport
{
	private static final long	serialVersionUID	= 1L;

	@Override
	public int doEndTag() throws JspTagException
	{
		if (null != id)
		{
			ResourceTag tag = (ResourceTag) findAncestorWithClass(this, ResourceTag.class);
			if (null != tag)
			{
				if (null != bodyContent)
					tag.replaceString(id, bodyContent.getString());
			}
			else
				throw new JspTagException("ReplaceTag must be inside a ResourceTag");
		}

		return EVAL_PAGE;
	}
}
