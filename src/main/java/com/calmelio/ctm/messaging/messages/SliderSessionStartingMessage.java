/*
 * Announces a slider session about to start, holding meeting ID, presenter ID, local participant
 * count and slider rank as text in child elements of the server message body. String getters
 * return null when the element is absent. The two numeric getters first read the text, then parse
 * it, returning 0 when the element is absent or its text cannot be parsed, and logging a parse
 * failure at SEVERE instead of throwing.
 */
package com.calmelio.ctm.messaging.messages;

import com.calmelio.ctm.messaging.AbstractServerMessage;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

public class SliderSessionStartingMessage extends AbstractServerMessage {

	@Override
	public String getName() {
		return "SliderSessionStartingMessage";
	}

	public String getMeetingID() {
		String result = null;

		Node n = findChildNode("MeetingID", getBodyNode(), false);
		if (null != n) {
			result = n.getFirstChild().getNodeValue();
		}

		return result;
	}

	public String getPresenterID() {
		String result = null;

		Node n = findChildNode("PresenterID", getBodyNode(), false);
		if (null != n) {
			result = n.getFirstChild().getNodeValue();
		}

		return result;
	}

	public int getLocalParticipants() {
		String strValue = null;

		Node n = findChildNode("LocalParticipants", getBodyNode(), false);
		if (null != n) {
			strValue = n.getFirstChild().getNodeValue();
		}

		int result = 0;
		if (strValue != null) {
			try {
				result = Integer.parseInt(strValue);
			} catch (NumberFormatException nfe) {
				// The logger is named after this class's package; for text such as "abc" this logs
				// the exception and the method still returns 0.
				Logger.getLogger(getClass().getPackage().getName()).log(Level.SEVERE, "Could not parse local participant count parameter", nfe);
			}
		}

		return result;
	}

	public int getSliderRank() {
		String strValue = null;

		Node n = findChildNode("SliderRank", getBodyNode(), false);
		if (null != n) {
			strValue = n.getFirstChild().getNodeValue();
		}

		int result = 0;
		if (strValue != null) {
			try {
				result = Integer.parseInt(strValue);
			} catch (NumberFormatException nfe) {
				Logger.getLogger(getClass().getPackage().getName()).log(Level.SEVERE, "Could not parse slider rank parameter", nfe);
			}
		}

		return result;
	}

	public void setMeetingID(String meetingID) {
		Node n = findChildNode("MeetingID", getBodyNode(), true);
		addTextNode(meetingID, n);
	}

	public void setPresenterID(String presenterID) {
		Node n = findChildNode("PresenterID", getBodyNode(), true);
		addTextNode(presenterID, n);
	}

	/**
	 * Numbers are written through String.valueOf, so a value such as 12 is stored as "12" and
	 * parses back unchanged.
	 */
	public void setLocalParticipants(int count) {
		Node n = findChildNode("LocalParticipants", getBodyNode(), true);
		addTextNode(String.valueOf(count), n);
	}

	public void setSliderRank(int rank) {
		Node n = findChildNode("SliderRank", getBodyNode(), true);
		addTextNode(String.valueOf(rank), n);
	}

}
