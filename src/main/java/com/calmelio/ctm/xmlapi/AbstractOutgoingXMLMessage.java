package com.calmelio.ctm.xmlapi;

import com.calmelio.ctm.util.XmlUtils;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

/**
 * Base class for Outgoing Message.
 *
 */
public abstract class AbstractOutgoingXMLMessage extends XmlUtils.Message {

	/**
	 * CRLF by default. It may be set to null, and toByteArray then treats null as no separator.
	 */
	protected String m_sLineSeparator = "\r\n";

	public AbstractOutgoingXMLMessage() {
		// Default constructor does nothing
	}

	/**
	 * Sets the line separator symbols for the XML.
	 *
	 * @param sLineSeparator a character sequence to be used as the XML line separator
	 */
	public void setLineSeparator(final String sLineSeparator) {
		m_sLineSeparator = sLineSeparator;
	}

	/**
	 * Called when new element start is found in XML Message.
	 *
	 * @param name name of the element
	 * @param parents path to the parent elements
	 */
	public void startElement(String name, LinkedList<String> parents) {
		// Default implementation does nothing
	}

	/**
	 * Called when new element value is found in XML Message.
	 *
	 * @param name name of the element
	 * @param value value of the element
	 * @param parents path to the parent elements
	 */
	public void processElement(String name, String value, LinkedList<String> parents) {
		// Default implementation does nothing
	};

	/**
	 * Called when new element end is found in XML Message.
	 *
	 * @param name name of the element
	 * @param parents path to the parent elements
	 */
	public void endElement(String name, LinkedList<String> parents) {
		// Default implementation does nothing
	}

	/**
	 * Returns the message as a byte array. Subclasses may override {@code getMessageBody()} rather than this method to
	 * display specific XML message body.
	 *
	 * @return a byte array representing message in XML taking into account specified type and name
	 *
	 */
	@Override
	public byte[] toByteArray() {
		// The message is built only on the first call and cached in m_Message. Changes to the body
		// or the separator made after that are not picked up.
		if (null == m_Message) {
			// Null-proof the line separator
			String lineSeparator = m_sLineSeparator;
			// A null separator becomes empty, so the wrapper tags and the body run together on one
			// line.
			if (null == lineSeparator) {
				lineSeparator = "";
			}

			// Form the complex node named after the message type
			String messageTypeNode = m_MessageType.toString();

			// The JVM always supports UTF-8, so this catch should never run. It is turned into an
			// unchecked exception.
			try {
				// Opening tag of the message
				byte[] openingTag = ("<" + messageTypeNode + ">" + lineSeparator + "<" + m_sMessageName + ">" +
						lineSeparator).getBytes("UTF-8");

				// the message body
				byte[] body = getMessageBody();

				// Closing tag of the message
				byte[] closingTag = ("</" + m_sMessageName + ">" + lineSeparator + "</" + messageTypeNode + ">" +
						lineSeparator).getBytes("UTF-8");

				// Concatenate everything
				m_Message = new byte[openingTag.length + body.length + closingTag.length];
				// The layout is "<MT>" sep "<MN>" sep, then the body, then "</MN>" sep "</MT>"
				// sep. With sep "\r\n" each tag ends its own line.
				System.arraycopy(openingTag, 0, m_Message, 0, openingTag.length);
				// getMessageBody must not return null, because body.length is read above. An empty
				// body adds nothing between the tags.
				if (body.length > 0) {
					System.arraycopy(body, 0, m_Message, openingTag.length, body.length);
				}
				System.arraycopy(closingTag, 0, m_Message,
						openingTag.length + body.length, closingTag.length);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("Unexpected error", e);
			}
		}

		return super.toByteArray();
	}

	/**
	 * Returns message body as a byte array. The content of the message body should be formed taking into account the
	 * message type and message name, but the root node tags "&lt;MT&gt;" and "&lt;MN&gt;" should not be included there
	 *
	 * @return a message body
	 */
	protected abstract byte[] getMessageBody();
}
