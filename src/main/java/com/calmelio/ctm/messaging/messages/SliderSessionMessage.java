/*
 * Describes a slider session for a meeting: presenter, session ID, in-progress flag, slider server
 * address and port, and slide count, all kept as text in child elements of the server message
 * body. Getters look elements up with false and fall back to a default when none is found: null
 * for strings, false for the flag, -1 for the port and 0 for the slide count. Setters look
 * elements up with true, turn numbers and the flag into text with String.valueOf and add a text
 * node.
 */
package com.calmelio.ctm.messaging.messages;

import com.calmelio.ctm.messaging.AbstractServerMessage;
import com.calmelio.ctm.util.StringUtils;

import org.w3c.dom.Node;

public class SliderSessionMessage extends AbstractServerMessage {

	@Override
	public String getName() {
		return "SliderSessionMessage";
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

	public boolean isSliderSessionInProgress() {
		boolean result = false;

		Node n = findChildNode("SliderSessionInProgress", getBodyNode(), false);
		if (null != n) {
			result = StringUtils.getBooleanFromString(n.getFirstChild().getNodeValue());
		}

		return result;
	}

	public String getSliderSessionID() {
		String result = null;

		Node n = findChildNode("SliderSessionID", getBodyNode(), false);
		if (null != n) {
			result = n.getFirstChild().getNodeValue();
		}

		return result;
	}

	public String getSliderServerAddress() {
		String result = null;

		Node n = findChildNode("SliderServerAddress", getBodyNode(), false);
		if (null != n) {
			result = n.getFirstChild().getNodeValue();
		}

		return result;
	}

	/**
	 * -1 lets callers tell a missing port apart from any non-negative parsed value.
	 */
	public int getSliderServerPort() {
		int result = -1;

		Node n = findChildNode("SliderServerPort", getBodyNode(), false);
		if (null != n) {
			// Integer.parseInt is not guarded here: text such as "8080" gives 8080, but
			// non-numeric or out-of-range text throws NumberFormatException to the caller.
			result = Integer.parseInt(n.getFirstChild().getNodeValue());
		}

		return result;
	}

	public int getSlideCount() {
		// A missing SlideCount element reads as 0 slides, the same as an explicit 0.
		int result = 0;

		Node n = findChildNode("SlideCount", getBodyNode(), false);
		if (null != n) {
			result = Integer.parseInt(n.getFirstChild().getNodeValue());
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

	public void setSliderSessionInProgress(boolean inProgress) {
		Node n = findChildNode("SliderSessionInProgress", getBodyNode(), true);
		addTextNode(String.valueOf(inProgress), n);
	}

	public void setSliderSessionID(String id) {
		Node n = findChildNode("SliderSessionID", getBodyNode(), true);
		addTextNode(id, n);
	}

	public void setSliderServerAddress(String address) {
		Node n = findChildNode("SliderServerAddress", getBodyNode(), true);
		addTextNode(address, n);
	}

	public void setSliderServerPort(int port) {
		Node n = findChildNode("SliderServerPort", getBodyNode(), true);
		addTextNode(String.valueOf(port), n);
	}

	public void setSlideCount(int slideCount) {
		Node n = findChildNode("SlideCount", getBodyNode(), true);
		addTextNode(String.valueOf(slideCount), n);
	}

}
