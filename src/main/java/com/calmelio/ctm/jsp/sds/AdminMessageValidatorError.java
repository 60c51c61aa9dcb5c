/*
 * Holds one message from the validator's XML parse or URL check, with the line and column the
 * validator reported for it. getSDMessage compares the raw English text with a fixed list of
 * message wordings in order. The first match picks a localized template from the resource and
 * fills in names cut out of the double-quoted parts of the message. A message that matches none of
 * them gets a generic text that carries the line number.
 */
package com.calmelio.ctm.jsp.sds;

import com.calmelio.ctm.jsp.localization.IResource;

public class AdminMessageValidatorError
{
	/**
	 * Package-private, and set again by the constructor, so these defaults only show what an unset
	 * field would hold.
	 */
	String m_message = "";
	int m_lineNumber = 0;
	int m_columnNumber = 0;
	private IResource m_resource;
	
	public AdminMessageValidatorError( String parserMessage,
									   int lineNumber,
									   int columnNumber,
									   IResource resource)
	{
		m_message = parserMessage;
		m_lineNumber = lineNumber;
		m_columnNumber = columnNumber;
		m_resource = resource;
	}
	
	public String getParserMessage()
	{
		return m_message;
	}
	
	public int getLineNumber()
	{
		return m_lineNumber;
	}
	
	public int getColumnNumber()
	{
		return m_columnNumber;
	}

	/**
	 * The text is inserted as given. A caller that passes user-supplied text must escape it first,
	 * as the URL case does.
	 */
	private String formatReplacement(String sOrig)
	{
		StringBuffer retVal = new StringBuffer();
		
		retVal.append("<span style='font-weight: bold;'>");
		retVal.append(sOrig);
		retVal.append("</span>");
		
		return retVal.toString();
	}

	/**
	 * The ampersand is replaced first so the entities added by the later replacements are not
	 * escaped a second time. For example, a<b'c becomes a&lt;b&#39;c.
	 */
	private String escapeHtml(String sOrig)
	{
		return sOrig.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	public  String getSDMessage()
	{
		String sdMessage = "";
		
		// Without a resource, every message, matched or not, yields an empty string.
		if (null == m_resource)
			return sdMessage;
		
		// Attribute "border" is required and must be specified for element type "TABLE".
		if (m_message.matches("Attribute \\\"(.*?)\\\" is required and must be specified for element type \\\"(.*?)\\\"\\."))
		{
			// Splitting on double quotes puts the quoted names at odd indexes. For example,
			// Attribute "border" is required and must be specified for element type "TABLE".
			// splits into Attribute , border, the middle text, TABLE and a final period, so index
			// 1 is the attribute and index 3 the tag.
			String[] splitMsg = m_message.split("\"");
			sdMessage = m_resource.getString("str_admin_SD_Messages_Err_MissingAttrib").replace("<TAG>", formatReplacement(splitMsg[3]));
			sdMessage = sdMessage.replace("<ATTRIB>", formatReplacement(splitMsg[1]));
		}
		// Element type "APPLET" must be declared.
		else if (m_message.matches("Element type \\\"(.*?)\\\" must be declared."))
		{
			String[] splitMsg = m_message.split("\"");
			sdMessage = m_resource.getString("str_admin_SD_Messages_Err_InvalidTag").replace("<TAG>", formatReplacement(splitMsg[1]));
		}
		// Attribute "flapstat" must be declared for element type "MARQUEE".
		else if (m_message.matches("Attribute \\\"(.*?)\\\" must be declared for element type \\\"(.*?)\\\"."))
		{
			String[] splitMsg = m_message.split("\"");
			sdMessage = m_resource.getString("str_admin_SD_Messages_Err_InvalidAttrib").replace("<TAG>", formatReplacement(splitMsg[3]));
			sdMessage = sdMessage.replace("<ATTRIB>", formatReplacement(splitMsg[1]));
		}
		// Attribute "scrollamount" with value "abc" must have a value from the list "true   false".
		else if (m_message.matches("Attribute \\\"(.*?)\\\" with value \\\"(.*?)\\\" must have a value from the list \\\"(.*?)\\\"."))
		{
			String[] splitMsg = m_message.split("\"");
			sdMessage = m_resource.getString("str_admin_SD_Messages_Err_InvalidAttribValue").replace("<ATTRIB>", formatReplacement(splitMsg[1]));
		}
		// Open quote is expected for attribute "flapstc" associated with an element type "MARQUEE".
		else if (m_message.matches("Open quote is expected for attribute \\\"(.*?)\\\" associated with an element type \\\"(.*?)\\\"."))
		{
			// This template takes no names, so the message is not split.
			sdMessage = m_resource.getString("str_admin_SD_Messages_Err_MissingQuote");
		}
		// The element type "MARQUEE" must be terminated by the matching end-tag "</MARQUEE>".
		else if (m_message.matches("The element type \\\"(.*?)\\\" must be terminated by the matching end-tag \\\"(.*?)\\\"."))
		{
			String[] splitMsg = m_message.split("\"");
			sdMessage = m_resource.getString("str_admin_SD_Messages_Err_MissingClosingTag").replace("<TAG>", formatReplacement(splitMsg[1]));
		}
		// Attribute "loop" was already specified for element "MARQUEE".
		else if (m_message.matches("Attribute \\\"(.*?)\\\" was already specified for element \\\"(.*?)\\\"."))
		{
			String[] splitMsg = m_message.split("\"");
			sdMessage = m_resource.getString("str_admin_SD_Messages_Err_DuplicateAttrib").replace("<TAG>", formatReplacement(splitMsg[3]));
			sdMessage = sdMessage.replace("<ATTRIB>", formatReplacement(splitMsg[1]));
		}
		// a tag of type \\\"(.*?)\\\" contains an invalid URL \\\"(.*?)\\\"
		else if (m_message.matches("a tag of type \\\"(.*?)\\\" contains an invalid URL \\\"(.*?)\\\""))
		{
			// This wording comes from the validator's own link check, not the parser. Index 1 is
			// the tag name and index 3 the URL the user wrote, which is why only the URL is
			// escaped before it goes into the HTML.
			String[] splitMsg = m_message.split("\"");
			sdMessage = m_resource.getString("str_admin_SD_Messages_Err_DisallowedURL").replace("<TAG>", formatReplacement(splitMsg[1]));
			sdMessage = sdMessage.replace("<URL>", formatReplacement(escapeHtml(splitMsg[3])));
			
		}
		
		else 
		{
			// Fallback for any message that matches none of the wordings above.
			sdMessage = m_resource.getString("str_admin_SD_Messages_Err_Unknown").replace("<LINE>", Integer.toString(getLineNumber()));
		}
		
		return sdMessage;
	}
}
