/*
 * Reads and writes the fields of a chat message as child elements of the body node supplied by
 * AbstractServerMessage. Getters call findChildNode with false and return null or false when no
 * node comes back, and otherwise take the value of the node's first child. Setters call it with
 * true and pass the node straight to addTextNode.
 */
package com.calmelio.ctm.messaging.messages;

import com.calmelio.ctm.messaging.AbstractServerMessage;
import com.calmelio.ctm.util.StringUtils;

import org.w3c.dom.Node;

public class ChatMessage extends AbstractServerMessage {
	@Override
	public String getName() {
		return "ChatMessage";
	}

	public String getChat() {
		String result = null;

		// A found Chat node is expected to hold a child such as a text node; with none,
		// getFirstChild returns null and the value lookup throws.
		Node n = findChildNode("Chat", getBodyNode(), false);
		if (null != n) {
			result = n.getFirstChild().getNodeValue();
		}

		return result;
	}

	public String getDestinationPID() {
		String result = null;

		Node n = findChildNode("DestinationPID", getBodyNode(), false);
		if (null != n) {
			result = n.getFirstChild().getNodeValue();
		}

		return result;
	}

	public String getMeetingID() {
		String result = null;

		Node n = findChildNode("MeetingID", getBodyNode(), false);
		if (null != n) {
			result = n.getFirstChild().getNodeValue();
		}

		return result;
	}

	public String getSourcePID() {
		String result = null;

		Node n = findChildNode("SourcePID", getBodyNode(), false);
		if (null != n) {
			result = n.getFirstChild().getNodeValue();
		}

		return result;
	}

	public boolean isPrivate() {
		boolean result = false;

		Node n = findChildNode("Private", getBodyNode(), false);
		if (null != n) {
			result = StringUtils.getBooleanFromString(n.getFirstChild().getNodeValue());
		}

		return result;
	}

	public void setChat(String s) {
		Node n = findChildNode("Chat", getBodyNode(), true);
		addTextNode(s, n);
	}

	public void setDestinationPID(String sPID) {
		Node n = findChildNode("DestinationPID", getBodyNode(), true);
		addTextNode(sPID, n);
	}

	public void setMeetingID(String sMeetingID) {
		Node n = findChildNode("MeetingID", getBodyNode(), true);
		addTextNode(sMeetingID, n);
	}

	public void setSourcePID(String sPID) {
		Node n = findChildNode("SourcePID", getBodyNode(), true);
		addTextNode(sPID, n);
	}

	/**
	 * Writes the text "true" or "false", the form isPrivate reads back through
	 * StringUtils.getBooleanFromString.
	 */
	public void setPrivate(boolean bPrivate) {
		Node n = findChildNode("Private", getBodyNode(), true);
		addTextNode(String.valueOf(bPrivate), n);
	}
}
