/*
 * Prints the string named by the id attribute from the enclosing ResourceTag. Each "[$KEY$]"
 * reference is expanded recursively, with that key's string printed straight to the page writer.
 */
package com.calmelio.ctm.jsp.localization;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class StringTag extends TagSupport
{
	private static final long serialVersionUID = 1L;

	private ResourceTag		resource;

	@Override
	public int doStartTag() throws JspTagException
	{
		if (null != id)
		{
			resource = (ResourceTag) findAncestorWithClass(this, ResourceTag.class);
			if (null != resource)
			{
				try
				{
					resolveString(pageContext.getOut(), id);
				}
				catch (IOException e)
				{
					throw new JspTagException(e);
				}
			}
			else
				throw new JspTagException("StringTag must be inside a ResourceTag");
		}

		return SKIP_BODY;
	}

	private void resolveString(JspWriter out, String stringId) throws IOException
	{
		// getString falls back to the ID itself, so an unknown reference prints its key name.
		String str = resource.getString(stringId);
		int index = 0;
		while (index < str.length())
		{
			int i = str.indexOf("[$", index);
			if (i == -1)
			{
				out.print(str.substring(index));
				break;
			}
			else
			{
				int start = i + 2;
				int end = str.indexOf("$]", start);
				// An opening "[$" with no closing "$]" ends expansion, and the rest prints as is.
				if (end == -1)
				{
					out.print(str.substring(index));
					break;
				}
				else
				{
					if (index != i)
						out.print(str.substring(index, i));
					resolveString(out, str.substring(start, end));
					// For "a [$X$] b" with X mapped to "y", this prints "a ", then "y", then
					// resumes at " b".
					index = end + 2;
				}
			}
		}

	}

}
