/*
 * Start request that adds the top-level MeetingID, PresenterID and MeetingPIN to what the base
 * request reads.
 */
package com.calmelio.ctm.recording.slider.xmlapi.server.requests;

import java.util.LinkedList;

public class StartSliderSessionRequest extends AbstractSliderRequest {
	private String meetingID;
	private char[] meetingPIN;
	private String presenterID;

	public String getMeetingID() {
		return meetingID;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public char[] getMeetingPIN() {
		return meetingPIN;
	}

	public String getPresenterID() {
		return presenterID;
	}

	@Override
	public void processElement(String elementName, String elementValue, LinkedList<String> path) {
		if (path.isEmpty()) {
			if ("MeetingID".equals(elementName)) {
				meetingID = elementValue;
				return;
			}
			if ("PresenterID".equals(elementName)) {
				presenterID = elementValue;
				return;
			}
			if ("MeetingPIN".equals(elementName)) {
				meetingPIN = elementValue.toCharArray();
				return;
			}
			// Any other element, top-level or nested, goes to the base class, so RequestID and
			// SliderSessionID are still read.
			super.processElement(elementName, elementValue, path);
			return;
		}
		super.processElement(elementName, elementValue, path);
	}
}
