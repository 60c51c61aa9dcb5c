package com.calmelio.ctm.httpapi;

import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

/**
 * Static helpers that append XML fragments to a caller's StringBuilder. Values are escaped through
 * StringUtils, but tag and attribute names are appended as given, so they must already be valid
 * XML names.
 */
public class XmlTags
{
	public static final String SPACE = " ";
	public static final String QUOTE = "\"";
	public static final String SLASH = "/";
	public static final String EQUAL_QUOTE = "=\"";
	
	// line break
	public static final String CRLF = "\r\n";
	
	public static final String BEGIN_TAG_START = "<";
	public static final String BEGIN_TAG_END = ">";

	public static final String END_TAG_START = "</";
	/**
	 * Every closing tag ends its line, while opening tags do not, so a text node comes out on one
	 * line, e.g. "<CODE>0</CODE>\r\n".
	 */
	public static final String END_TAG_END = ">" + CRLF;;

	public static final String XML_TAG_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	public static final String XML_TAG = "xml";
	public static final String STATUS_TAG = "STATUS";
	public static final String CODE_TAG = "CODE";
	public static final String DESCRIPTION_TAG = "DESCRIPTION";
	public static final String STACKTRACE_TAG = "STACKTRACE";
	
	public static final void appendIfNotNull(StringBuilder sb, String str)
	{
		if (str != null)
		{
			sb.append(str);
		}
	}
	
	/**
	 * The attribute is always written. If the escaped value is null, it comes out as name="".
	 */
	public static final void addAttribute(StringBuilder sb, String name, String value)
	{
		sb.append(SPACE);
		sb.append(name);
		sb.append(EQUAL_QUOTE);
		appendIfNotNull(sb, StringUtils.xmlAttribute(value));
		sb.append(QUOTE);
	}
	
	/**
	 * A null Integer still writes the attribute, as name="".
	 */
	public static final void addAttribute(StringBuilder sb, String name, Integer value)
	{
		sb.append(SPACE);
		sb.append(name);
		sb.append(EQUAL_QUOTE);
		if (null != value)
		{
			sb.append(value);
		}
		sb.append(QUOTE);
	}
	
	public static final void addAttribute(StringBuilder sb, String name, int value)
	{
		sb.append(SPACE);
		sb.append(name);
		sb.append(EQUAL_QUOTE);
		sb.append(String.valueOf(value));
		sb.append(QUOTE);
	}
	
	public static final void addAttribute(StringBuilder sb, String name, long value)
	{
		sb.append(SPACE);
		sb.append(name);
		sb.append(EQUAL_QUOTE);
		sb.append(String.valueOf(value));
		sb.append(QUOTE);
	}
	
	public static final void addAttribute(StringBuilder sb, String name, boolean value)
	{
		sb.append(SPACE);
		sb.append(name);
		sb.append(EQUAL_QUOTE);
		sb.append(String.valueOf(value));
		sb.append(QUOTE);
	}
	
	/** adds the specified attribute only if value is not null */
	public static final void addNotNullAttribute(StringBuilder sb, String name, String value)
	{
		if (null != value)
		{
			sb.append(SPACE);
			sb.append(name);
			sb.append(EQUAL_QUOTE);
			appendIfNotNull(sb, StringUtils.xmlAttribute(value));
			sb.append(QUOTE);
		}
	}
	
	/** adds the specified attribute only if value is not 0 */
	public static final void addNotZeroAttribute(StringBuilder sb, String name, int value)
	{
		// A value of 0 is left out entirely, so readers cannot tell 0 apart from an absent
		// attribute.
		if (value != 0)
		{
			sb.append(SPACE);
			sb.append(name);
			sb.append(EQUAL_QUOTE);
			appendIfNotNull(sb, String.valueOf(value));
			sb.append(QUOTE);
		}
	}
	
	/** adds a node with a simple text value (which can be empty String)
	 * if the value is null, the node is still added.
	 * if a null value is not desired, check for it before calling this function  */
	public static final void addTextNode(StringBuilder sb, String name, String value)
	{
		sb.append(BEGIN_TAG_START);
		sb.append(name);
		sb.append(BEGIN_TAG_END);
		// The text is escaped by StringUtils.xmlText. A null result leaves the element empty.
		appendIfNotNull(sb, StringUtils.xmlText(value));
		sb.append(END_TAG_START);
		sb.append(name);
		sb.append(END_TAG_END);
	}
	
	/** adds an empty node.
	 * The node is still added.
	 * if an empty value is not desired, check for it before calling this function  */
	public static final void addEmptyTextNode(StringBuilder sb, String name)
	{
		sb.append(BEGIN_TAG_START);
		sb.append(name);
		sb.append(BEGIN_TAG_END);
		sb.append(END_TAG_START);
		sb.append(name);
		sb.append(END_TAG_END);
	}
	
	public static final void addTextNode(StringBuilder sb, String name, int value)
	{
		addTextNode(sb, name, String.valueOf(value));
	}
	
	/** if the value is null, the node is still added.
	 * if a null value is not desired, check for it before calling this function  */
	public static final void addTextNode(StringBuilder sb, String name, Integer value)
	{
		if (null != value)
		{
			addTextNode(sb, name, value.toString());
		}
		else
		{
			// A null value is written as an empty element, e.g. "<CODE></CODE>\r\n".
			addTextNode(sb, name, "");
		}
	}
	
	public static final void addTextNode(StringBuilder sb, String name, long value)
	{
		addTextNode(sb, name, String.valueOf(value));
	}
	
	/** if the value is null, the node is still added.
	 * if a null value is not desired, check for it before calling this function  */
	public static final void addTextNode(StringBuilder sb, String name, Long value)
	{
		if (null != value)
		{
			addTextNode(sb, name, value.toString());
		}
		else
		{
			addTextNode(sb, name, "");
		}
	}
	
	public static final void addTextNode(StringBuilder sb, String name, boolean value)
	{
		addTextNode(sb, name, String.valueOf(value));
	}
	
	/** if the value is null, the node is still added.
	 * if a null value is not desired, check for it before calling this function  */
	public static final void addTextNode(StringBuilder sb, String name, Boolean value)
	{
		if (null != value)
		{
			addTextNode(sb, name, value.toString());
		}
		else
		{
			addTextNode(sb, name, "");
		}
	}
	
	/**
	 * When bStartNewLine is true, the child nodes start on their own line. When false, text can
	 * follow the opening tag directly.
	 */
	public static final void addBeginTextNode(StringBuilder sb, String name, boolean bStartNewLine)
	{
		sb.append(BEGIN_TAG_START);
		sb.append(name);
		sb.append(BEGIN_TAG_END);
		if (bStartNewLine)
		{
			sb.append(CRLF);
		}
	}
	
	public static final void addBeginTextNode(StringBuilder sb, String name)
	{
		addBeginTextNode(sb, name, true);
	}
	
	public static final void addEndTextNode(StringBuilder sb, String name)
	{
		sb.append(END_TAG_START);
		sb.append(name);
		sb.append(END_TAG_END);
	}
	
	/** adds a node with a simple text value (which can be empty String)
	 * if the value is null, the node is still added.
	 * if a null value is not desired, check for it before calling this function  */
	public static final void addTextNodeWithAttr(StringBuilder sb, String name, int value, StringBuilder sbAttr)
	{
		addTextNodeWithAttr(sb, name, String.valueOf(value), sbAttr);
	}
	
	/** adds a node with a simple text value (which can be empty String)
	 * if the value is null, the node is still added.
	 * if a null value is not desired, check for it before calling this function  */
	public static final void addTextNodeWithAttr(StringBuilder sb, String name, Integer value, StringBuilder sbAttr)
	{
		if (null != value)
		{
			addTextNodeWithAttr(sb, name, value.toString(), sbAttr);
		}
		else
		{
			addTextNodeWithAttr(sb, name, "", sbAttr);
		}
	}
	
	/** adds a node with a simple text value (which can be empty String)
	 * if the value is null, the node is still added.
	 * if a null value is not desired, check for it before calling this function  */
	public static final void addTextNodeWithAttr(StringBuilder sb, String name, long value, StringBuilder sbAttr)
	{
		addTextNodeWithAttr(sb, name, String.valueOf(value), sbAttr);
	}
	
	/** adds a node with a simple text value (which can be empty String)
	 * if the value is null, the node is still added.
	 * if a null value is not desired, check for it before calling this function  */
	public static final void addTextNodeWithAttr(StringBuilder sb, String name, Long value, StringBuilder sbAttr)
	{
		if (null != value)
		{
			addTextNodeWithAttr(sb, name, value.toString(), sbAttr);
		}
		else
		{
			addTextNodeWithAttr(sb, name, "", sbAttr);
		}
	}
	
	/** adds a node with a simple text value (which can be empty String)
	 * if the value is null, the node is still added.
	 * if a null value is not desired, check for it before calling this function  */
	public static final void addTextNodeWithAttr(StringBuilder sb, String name, boolean value, StringBuilder sbAttr)
	{
		addTextNodeWithAttr(sb, name, String.valueOf(value), sbAttr);
	}
	
	/** adds a node with a simple text value (which can be empty String)
	 * if the value is null, the node is still added.
	 * if a null value is not desired, check for it before calling this function  */
	public static final void addTextNodeWithAttr(StringBuilder sb, String name, Boolean value, StringBuilder sbAttr)
	{
		if (null != value)
		{
			addTextNodeWithAttr(sb, name, value.toString(), sbAttr);
		}
		else
		{
			addTextNodeWithAttr(sb, name, "", sbAttr);
		}
	}
	
	/** adds a node with a simple text value (which can be empty String) and the passed attributes
	 * if the value is null, the node is still added.
	 * if a null value is not desired, check for it before calling this function  */
	public static final void addTextNodeWithAttr(StringBuilder sb, String name, String value, StringBuilder sbAttr)
	{
		// sbAttr is copied as is, without escaping, so build it with addAttribute, which escapes
		// string values. addAttribute starts each attribute with a space, so the result has two
		// spaces after the name; an empty sbAttr gives "<name >".
		sb.append(BEGIN_TAG_START);
		sb.append(name);
		sb.append(SPACE);
		sb.append(sbAttr);
		sb.append(BEGIN_TAG_END);
		appendIfNotNull(sb, StringUtils.xmlText(value));
		sb.append(END_TAG_START);
		sb.append(name);
		sb.append(END_TAG_END);
	}
	
	/**
	 * Opens the <xml> root element. Each call must be matched by addFooter after the body, or the
	 * document stays unclosed.
	 */
	public static final void addHeader(StringBuilder sb)
	{
		sb.append(XML_TAG_HEADER);
		sb.append(CRLF);
		addBeginTextNode(sb, XML_TAG); 
	}
	
	public static final void addFooter(StringBuilder sb)
	{
		addEndTextNode(sb, XML_TAG); 
	}
	
	public static final void addStatusNode(StringBuilder sb)
	{
		addStatusNode(sb, null);
	}
	
	/**
	 * With no error, only CODE 0 is written. Otherwise the node holds CODE, DESCRIPTION and
	 * STACKTRACE, in that order.
	 */
	public static final void addStatusNode(StringBuilder sb, HttpAPIException error) 
	{
		addBeginTextNode(sb, STATUS_TAG);
		if (null == error)
		{
			addTextNode(sb, CODE_TAG, 0);
		}
		else
		{
			addTextNode(sb, CODE_TAG, error.getErrorCode());
			// getMessage never returns null or empty here, because it falls back to a cause's
			// message or a class name.
			addTextNode(sb, DESCRIPTION_TAG, error.getMessage());
			addBeginTextNode(sb, STACKTRACE_TAG);
			CharArrayWriter caw; PrintWriter pw;
			caw = new CharArrayWriter();
			pw = new PrintWriter(caw);
			error.printStackTrace(pw);
			// The PrintWriter must be flushed before the buffer is read, or buffered trace text
			// could be missing.
			pw.flush();
			// The trace is escaped because it can contain characters such as < or & taken from
			// exception messages.
			sb.append(StringUtils.xmlText(caw.toString()));
			pw.close();
			caw.close();
			addEndTextNode(sb, STACKTRACE_TAG);
		}
		addEndTextNode(sb, STATUS_TAG); 
	}

	/**
	 * Holds only static members; no instances.
	 */
	private XmlTags()
	{
	}
}
