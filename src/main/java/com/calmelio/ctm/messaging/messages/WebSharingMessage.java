/*
 * Describes web sharing in a meeting through four text fields, meeting ID, owner PID, status and
 * URL, each kept as a child element of the server message body. Every value stays a plain string
 * with no parsing or conversion. Each getter looks its element up with false and returns null when
 * it is absent, or else the value of the element's first child; each setter looks it up with true
 * and adds a text node.
 */
package com.calmelio.ctm.messaging.messages;

import com.calmelio.ctm.messaging.AbstractServerMessage;

import org.w3c.dom.Node;

public class WebSharingMessage extends AbstractServerMessage {
	@Override
	public String getName() {
		return "WebSharingMessage";
	}

	public String getMeetingID() {
		String result = null;

		Node n = findChildNode("MeetingID", getBodyNode(), false);
		if (null != n) {
			result = n.getFirstChild().getNodeValue();
		}

		return result;
	}

	public String getOwnerPID() {
		String result = null;

		Node n = findChildNode("OwnerPID", getBodyNode(), false);
		if (null != n) {
			result = n.getFirstChild().getNodeValue();
		}

		return result;
	}

	public String getStatus() {
		String result = null;

		Node n = findChildNode("Status", getBodyNode(), false);
		if (null != n) {
			result = n.getFirstChild().getNodeValue();
		}

		return result;
	}

	public String getURL() {
		String result = null;

		Node n = findChildNode("URL", getBodyNode(), false);
		if (null != n) {
			result = n.getFirstChild().getNodeValue();
		}

		return result;
	}

	public void setMeetingID(String sMeetingID) {
		Node n = findChildNode("MeetingID", getBodyNode(), true);
		addTextNode(sMeetingID, n);
	}

	public void setOwnerPID(String sPID) {
		Node n = findChildNode("OwnerPID", getBodyNode(), true);
		addTextNode(sPID, n);
	}

	public void setStatus(String sStatus) {
		Node n = findChildNode("Status", getBodyNode(), true);
		addTextNode(sStatus, n);
	}

	public void setURL(String sURL) {
		Node n = findChildNode("URL", getBodyNode(), true);
		addTextNode(sURL, n);
	}
}
