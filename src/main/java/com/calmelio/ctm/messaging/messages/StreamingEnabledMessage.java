/*
 * Reports whether streaming is enabled for a meeting, storing the meeting ID and the flag as child
 * elements of the server message body. Getters return null or false when findChildNode called with
 * false finds nothing; setters look the element up with true and add a text node, writing the flag
 * as "true" or "false".
 */
package com.calmelio.ctm.messaging.messages;

import com.calmelio.ctm.messaging.AbstractServerMessage;
import com.calmelio.ctm.util.StringUtils;

import org.w3c.dom.Node;

public class StreamingEnabledMessage extends AbstractServerMessage {
	@Override
	public String getName() {
		return "StreamingEnabledMessage";
	}

	public String getMeetingID() {
		String result = null;

		Node n = findChildNode("MeetingID", getBodyNode(), false);
		if (null != n) {
			result = n.getFirstChild().getNodeValue();
		}

		return result;
	}

	public boolean isStreamingEnabled() {
		boolean result = false;

		Node n = findChildNode("StreamingEnabled", getBodyNode(), false);
		if (null != n) {
			result = StringUtils.getBooleanFromString(n.getFirstChild().getNodeValue());
		}

		return result;
	}

	public void setMeetingID(String sMeetingID) {
		Node n = findChildNode("MeetingID", getBodyNode(), true);
		addTextNode(sMeetingID, n);
	}

	public void setStreamingEnabled(boolean bEnabled) {
		Node n = findChildNode("StreamingEnabled", getBodyNode(), true);
		addTextNode(String.valueOf(bEnabled), n);
	}

}
