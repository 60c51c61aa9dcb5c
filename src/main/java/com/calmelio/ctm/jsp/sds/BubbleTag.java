/*
 * Wraps the tag body in a styled bubble made of nested div elements. doStartTag writes an outer
 * div with class bubble and four nested divs, then lets the container render the body. doEndTag
 * closes those four divs and then the outer one, so the opening and closing counts must be changed
 * together.
 */
package com.calmelio.ctm.jsp.sds;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base class for a tag that display other tags inside it inside a styled text bubble for use in the CTM explorer.
 */
public class BubbleTag extends TagSupport
{
	private static final long serialVersionUID = 8242944176656024000L;

	protected String style = null;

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
			// The class attribute's quote is left open so each optional attribute first closes it.
			// For example, an id of x gives <div class='bubble' id='x'>. The id and style values
			// are written as given.
			out.print("<div class='bubble");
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
			out.print("<div class='bubble_left'>");
			out.print("<div class='bubble_right'>");
			out.print("<div class='bubble_center'>");
			out.print("<div class='bubble_body'>");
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
		// Returns the superclass result so the rest of the page is still evaluated.
		return super.doEndTag();
	}
}
