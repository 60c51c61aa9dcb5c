/*
 * Renders a three-row box of nested div elements around the tag body. doStartTag writes the outer
 * div and a top row of four divs that holds the optional prefix, the localized legend and the
 * suffix in that order. It then opens a middle row of five divs where the body renders. doEndTag
 * closes those five divs, writes an empty bottom row and closes the outer div, so the two methods'
 * div counts must stay matched.
 */
package com.calmelio.ctm.jsp.sds;

import com.calmelio.ctm.jsp.localization.IResource;
import com.calmelio.ctm.jsp.localization.ResourceTag;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base class for a tag that display other tags inside a styled box for use in the CTM explorer.
 */
public class FieldsetTag extends TagSupport
{
	public void setLegend(String legend)
	{
		this.legend = legend;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	public void setSuffix(String suffix)
	{
		this.suffix = suffix;
	}

	public void setStyle(String style)
	{
		this.style = style;
	}

	@Override
	public int doStartTag() throws JspTagException
	{
		try
		{
			JspWriter out = pageContext.getOut();
			out.println();
			// As in the bubble tag, the open quote lets id and style be added as further
			// attributes. For example, a style of width:50% gives <div class='fieldset'
			// style='width:50%'>.
			out.print("<div class='fieldset");
			if (null != id)
			{
				out.print("' id='");
				out.print(id);
			}
			if (null != style)
			{
				out.print("' style='");
				out.print(style);
			}
			out.println("'>");
			out.print("\t");
			out.print("<div class='top'>");
			out.print("<div class='left'>");
			out.print("<div class='right'>");
			out.print("<div class='center'>");
			if (null != prefix)
				out.write(prefix);
			if (null != legend)
			{
				// The legend is a key that the enclosing ResourceTag resolves. If none encloses
				// this tag, the exception is thrown after the opening markup and any prefix have
				// already been written.
				IResource resource = (IResource)findAncestorWithClass(this, ResourceTag.class);
				if (null == resource)
					throw new JspTagException("FieldsetTag must be inside a ResourceTag");
				out.write(resource.resolveString(legend));
			}
			if (null != suffix)
				out.write(suffix);
			// Closes the four top-row divs.
			out.print("</div>");
			out.print("</div>");
			out.print("</div>");
			out.print("</div>");
			out.println();
			out.print("\t");
			out.print("<div class='middle'>");
			out.print("<div class='left'>");
			out.print("<div class='right'>");
			out.print("<div class='center'>");
			// Five divs are open here, matched by the five closing tags at the start of doEndTag.
			out.print("<div class='fieldset_body'>");
			out.println();
			return EVAL_BODY_INCLUDE;
		}
		catch (IOException e)
		{
			throw new JspTagException(e);
		}
	}

	@Override
	public int doEndTag() throws JspException
	{
		try
		{
			JspWriter out = pageContext.getOut();
			out.println();
			out.print("\t");
			// Closes the five middle-row divs opened in doStartTag.
			out.print("</div>");
			out.print("</div>");
			out.print("</div>");
			out.print("</div>");
			out.print("</div>");
			out.println();
			out.print("\t");
			// The bottom row holds no content and is closed immediately.
			out.print("<div class='bottom'>");
			out.print("<div class='left'>");
			out.print("<div class='right'>");
			out.print("<div class='center'>");
			out.print("</div>");
			out.print("</div>");
			out.print("</div>");
			out.print("</div>");
			out.println();
			out.println("</div>");
		}
		catch (IOException e)
		{
			throw new JspTagException(e);
		}
		return super.doEndTag();
	}

	private static final long serialVersionUID = 8242944176656024000L;

	protected String legend = null;
	protected String prefix = null;
	protected String suffix = null;
	protected String style = null;
}
