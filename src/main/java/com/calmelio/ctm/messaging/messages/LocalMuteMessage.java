/*
 * Carries a meeting ID, a participant ID and a local mute flag as child elements of the server
 * message body. Getters look each element up with false and return null or false when it is
 * absent, or else the value of its first child; setters look it up with true and add a text node.
 */
package com.calmelio.ctm.messaging.messages;

import com.calmelio.ctm.messaging.AbstractServerMessage;
import com.calmelio.ctm.util.StringUtils;

import org.w3c.dom.Node;

public class LocalMuteMessage extends AbstractServerMessage {

	@Override
	public String getName() {
		return "LocalMuteMessage";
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

	public boolean getLocalMute() {
		boolean result = false;

		Node n = findChildNode("LocalMute", getBodyNode(), false);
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
	 * Stored as "true" or "false" for getLocalMute to parse back.
	 */
	public void setLocalMute(boolean bOn) {
		Node n = findChildNode("LocalMute", getBodyNode(), true);
		addTextNode(String.valueOf(bOn), n);
	}

}
