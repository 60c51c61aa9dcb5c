/*
 * Custom JSP tag that writes the value of the property, named by the tag attribute, from the
 * installmgr settings section; any failure is wrapped in a JspTagException.
 */
package com.calmelio.ctm.jsp.sds;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class InstallMgrTag extends TagSupport {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Set by the container from the tag attribute before doStartTag runs.
	 */
	protected String property = null;
	
	public void setProperty(String property) {
		this.property = property;
	}
	
	public int doStartTag() throws JspTagException { 
	    try {
	    	String value = Settings.getManager().getProperty("installmgr", property);			
			JspWriter out = pageContext.getOut();
			out.write(value);
	    }
	    catch (Throwable t) {
	    	throw new JspTagException(t);
	    }
	    return(SKIP_BODY);
	}
}
