package com.calmelio.ctm.util;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * This class provides methods to build XML text.
 * 
 */
public class XmlBuilder {

    /**
     * Names of nodes opened by openNode, innermost last. closeNode pops from here.
     */
    protected LinkedList<String> m_nestedNodes;
	protected StringBuilder m_xmlText;
	protected String m_sLineSeparator;

	/**
	 * Parameterless constructor
	 */
	public XmlBuilder() {
		m_sLineSeparator = "\r\n";
		m_xmlText = new StringBuilder(1000);
		m_nestedNodes = new LinkedList<String>();
	}

	/**
	 * Sets the method of writing lines. Use only line feed characters (\n) or carriage return line feed characters
	 * (\r\n). A null separator writes everything on the same line.
	 */
	public void setLineSeparator(String sLineSeparator) {
		m_sLineSeparator = sLineSeparator;
	}

	/**
	 * Gets the method of writing lines
	 * 
	 * @see {@link #setLineSeparator(String)}
	 */
	public String getLineSeparator() {
		return m_sLineSeparator;
	}
 
	/**
	 * Clears all internal XML buffers
	 */
	public void reset() {
		int length = m_xmlText.length();
		if (length > 0) {
			// delete keeps the buffer's capacity for reuse.
			m_xmlText.delete(0, length);
		}
		m_nestedNodes.clear();
	}

	/**
	 * Copy a already created xml string to the buffer
	 * 
	 * @param xml
	 */
	public void copy(XmlBuilder xml) {
		// The other builder's text is split into lines again and written with this builder's
		// separator.
		writeXML(xml.toString());
	}

	/**
	 * Add a new node to the xml. Usually, should be used for adding a closed node.
	 * 
	 * @param xml
	 *            The xml string to write to the buffer.
	 */
	public void writeXML(String xml) {
		String lines = xml;
		// An empty string writes a lone line separator, and a null string throws
		// NullPointerException.
		if (lines.equals(""))
			writeTagLine(lines);
		else {
			// Splits on every \r or \n and drops empty lines, so each line is rewritten with this
			// builder's own separator.
			StringTokenizer st = new StringTokenizer(lines, "\r\n");

			while (st.hasMoreElements()) {
				String line = (String) st.nextElement();
				writeTagLine(line);
			}
		}
	}

	/**
	 * Write text to the xml as regular characters.
	 * 
	 * @param text
	 *            The text to write.
	 */
	public void writeText(String text) {
		// Null text writes nothing. Other text goes through StringUtils.xmlText before it is
		// appended.
		if (text != null)
			m_xmlText.append(StringUtils.xmlText(text));
	}

	/**
	 * Write a line of text to the xml. Usually, should be used for writing text that will be defined in a tag inside
	 * of the xml.
	 * 
	 * @param text
	 *            Text to write.
	 */
	public void writeLine(String text) {
		// Null text writes neither the text nor the separator.
		if (text != null) {
			writeText(text);

			if (null != m_sLineSeparator)
				m_xmlText.append(m_sLineSeparator);
		}
	}

	/**
	 * Creates xml attributes format like (attr1="value1") inside a string buffer.
	 * 
	 * @param sName
	 *            Name of the attribute.
	 * @param oVal
	 *            Value of the attribute.
	 */
	public void buildAttributes(StringBuilder sb, String sName, Object oVal) {
		// A null value skips the attribute entirely, so optional attributes can be passed
		// unconditionally. For example, ("id", 5) on an empty builder gives id="5", and a second
		// call prepends a space. Only the value goes through StringUtils.xmlAttribute; the name is
		// appended as given.
		if (null == sb || null == oVal)
			return;

		if (sb.length() > 0)
			sb.append(' ');

		sb.append(sName);
		sb.append('=');
		sb.append('"');
		sb.append(StringUtils.xmlAttribute(oVal.toString()));
		sb.append('"');
	}

	/**
	 * Writes a complete node to the xml. Adds the xml attributes and their values to the node tag.
	 * 
	 * @param nodeName
	 *            Name of the node to write.
	 * @param nodeValue
	 *            Node value to write.
	 * @param nodeAttributes
	 *            Attributes for the node tag.
	 */
	public void writeNode(String nodeName, String nodeValue, String nodeAttributes) {
		// A null or empty value produces a self-closing tag with the same attributes instead of an
		// empty start and end pair.
		if (nodeValue != null && nodeValue.length() != 0) {
			m_xmlText.append('<');
			m_xmlText.append(nodeName);
			if (nodeAttributes != null && nodeAttributes.length() > 0) {
				m_xmlText.append(' ');
				m_xmlText.append(nodeAttributes);
			}
			m_xmlText.append('>');
			writeText(nodeValue);
			m_xmlText.append("</");
			m_xmlText.append(nodeName);
			m_xmlText.append('>');

			if (null != m_sLineSeparator)
				m_xmlText.append(m_sLineSeparator);
		}
		else
			openCloseNode(nodeName, nodeAttributes);
	}

	public void writeNode(String nodeName, String nodeValue) {
		writeNode(nodeName, nodeValue, null);
	}

	public void writeNode(String nodeName, boolean nodeValue) {
		writeNode(nodeName, String.valueOf(nodeValue), null);
	}

	public void writeNode(String nodeName, long nodeValue, String nodeAttributes) {
		writeNode(nodeName, String.valueOf(nodeValue), nodeAttributes);
	}

	public void writeNode(String nodeName, long nodeValue) {
		writeNode(nodeName, String.valueOf(nodeValue), null);
	}

	/**
	 * A null enum throws NullPointerException here.
	 */
	public void writeNode(String nodeName, Enum<?> nodeValue) {
		writeNode(nodeName, nodeValue.toString(), null);
	}

	/**
	 * Writes a complete node to the xml. The node value is a char array
	 * 
	 * @param nodeName
	 *            Name of the node to write.
	 * @param nodeValue
	 *            Node value to write.
	 */
	public void writeNodeFromCharArray(String nodeName, char[] nodeValue) {
		if (nodeValue != null && nodeValue.length > 0) {
			m_xmlText.append('<');
			m_xmlText.append(nodeName);
			m_xmlText.append('>');

			// Escapes &, < and > itself and writes each NUL character as the literal text
			// [NULL_CHAR]. This variant takes no attributes.
			for (char c : nodeValue) {
				if (c == '&')
					m_xmlText.append("&amp;");
				else if (c == '<')
					m_xmlText.append("&lt;");
				else if (c == '>')
					m_xmlText.append("&gt;");
				else if (c == 0)
					m_xmlText.append("[NULL_CHAR]");
				else
					m_xmlText.append(c);
			}

			m_xmlText.append("</");
			m_xmlText.append(nodeName);
			m_xmlText.append('>');

			if (null != m_sLineSeparator)
				m_xmlText.append(m_sLineSeparator);
		}
		else
			openCloseNode(nodeName);
	}

	/**
	 * Writes an open node tag to the xml. This node tag should be closed outside of this method.
	 * 
	 * @param nodeName
	 *            Name of the node to write.
	 * @param nodeAttributes
	 *            Attributes for the node tag.
	 */
	public void openNode(String nodeName, String nodeAttributes) {
		StringBuilder sb = new StringBuilder();
		sb.append('<');
		sb.append(nodeName);
		if (nodeAttributes != null && nodeAttributes.length() > 0) {
			sb.append(' ');
			sb.append(nodeAttributes);
		}
		sb.append(">");

		writeTagLine(sb.toString());

		// Recorded so that closeNode() can write the matching end tag.
		m_nestedNodes.addLast(nodeName);
	}

	/**
	 * This method should be used only when nested nodes are required on the xml. Logically, pair of nodes that are
	 * included in another pair of nodes is considered as nested nodes.
	 * 
	 * @param nodeName
	 *            Name of the node to write.
	 */
	public void openNode(String nodeName) {
		openNode(nodeName, null);
	}

	/**
	 * Writes a self-closing node tag to the xml.
	 * 
	 * @param nodeName
	 * @param nodeAttributes
	 */
	public void openCloseNode(String nodeName, String nodeAttributes) {		
		// Self-closing tags never touch the nested-node list.
		if (nodeAttributes != null && nodeAttributes.length() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append('<');
			sb.append(nodeName);
			sb.append(' ');
			sb.append(nodeAttributes);
			sb.append("/>");

			writeTagLine(sb.toString());
		}
		else
			openCloseNode(nodeName);
	}

	public void openCloseNode(String nodeName) {
		StringBuilder sb = new StringBuilder();
		sb.append('<');
		sb.append(nodeName);
		sb.append("/>");
		
		writeTagLine(sb.toString());
	}

	/**
	 * Writes a close node tag to the xml.
	 * 
	 * @param nodeName
	 *            Name of the node to remove from the buffer.
	 */
	public void closeNode(String nodeName) {
		// Pops the innermost open node but writes the given name, which is expected to match it.
		// Nothing is written when no node is open.
		if (!m_nestedNodes.isEmpty()) {
			m_nestedNodes.removeLast();
			writeTagLine("</" + nodeName + ">");
		}
	}

	/**
	 * Writes a close node tag to the xml. The node is retrieved from the nested nodes list, and has to be the last one.
	 * The programmer's responsible for this operation.
	 */
	public void closeNode() {
		// With no open node, nothing is written.
		if (!m_nestedNodes.isEmpty()) {
			String nodeName = (String) m_nestedNodes.removeLast();

			writeTagLine("</" + nodeName + ">");
		}
	}

	/**
	 * Writes a new buffer to the xml StringBuilder.
	 * 
	 * @param sb
	 *            StringBuilder with the nodes to add.
	 */
	public void writeBuffer(StringBuilder sb) {
		// Appended as is, with no escaping and no line separator.
		m_xmlText.append(sb);
	}

	/**
	 * Returns the xml as a string.
	 */
	public String toString() {
		return m_xmlText.toString();
	}

	/**
	 * Returns the fully created xml as a byte array.
	 */
	public byte[] toByteArray() {
		try {
			// Every Java platform supports UTF-8, so the null return is not expected in practice.
			return m_xmlText.toString().getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e) {
		}
		return null;
	}

	/**
	 * Every tag written through here ends with the separator, unless the separator is null.
	 */
	private void writeTagLine(String line) {
		m_xmlText.append(line);
		if (null != m_sLineSeparator)
			m_xmlText.append(m_sLineSeparator);
	}
}
