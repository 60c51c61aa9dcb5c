/*
 * Holds a raise-hand notice with a meeting ID, a participant ID and a boolean flag, each kept as a
 * child element of the server message body. A getter returns null, or false for the flag, when
 * findChildNode called with false finds nothing, and otherwise the value of the element's first
 * child; each setter looks the element up with true and adds a text node.
 */
package com.calmelio.ctm.messaging.messages;

import com.calmelio.ctm.messaging.AbstractServerMessage;
import com.calmelio.ctm.util.StringUtils;

import org.w3c.dom.Node;

public class RaiseHandMessage extends AbstractServerMessage {

	@Override
	public String getName() {
		return "RaiseHandMessage";
	}

	public String getMeetingID() {
		String result = null;

		Node n = findChildNode("MeetingID", getBodyNode(), false);
		if (null != n) {
			result = n.getFirstChild().getNodeValue();
		}

		return result;
	}

	public String getParticipantID() {
		String result = null;

		Node n = findChildNode("ParticipantID", getBodyNode(), false);
		if (null != n) {
			result = n.getFirstChild().getNodeValue();
		}

		return result;
	}

	public boolean getRaiseHand() {
		boolean result = false;

		Node n = findChildNode("RaiseHand", getBodyNode(), false);
		if (null != n) {
			result = StringUtils.getBooleanFromString(n.getFirstChild().getNodeValue());
		}

		return result;
	}

	public void setMeetingID(String sMeetingID) {
		Node n = findChildNode("MeetingID", getBodyNode(), true);
		addTextNode(sMeetingID, n);
	}

	public void setParticipantID(String sParticipantID) {
		Node n = findChildNode("ParticipantID", getBodyNode(), true);
		addTextNode(sParticipantID, n);
	}

	/**
	 * String.valueOf gives "true" or "false", which getRaiseHand reads back.
	 */
	public void setRaiseHand(boolean bRaise) {
		Node n = findChildNode("RaiseHand", getBodyNode(), true);
		addTextNode(String.valueOf(bRaise), n);
	}

}
