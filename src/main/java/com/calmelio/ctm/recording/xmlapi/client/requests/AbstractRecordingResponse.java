/*
 * Fills a RecordedMeeting from the children of Recording and the Category items of Category_List
 * in a recording response; top-level values go to the generic response handling.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.recording.RecordedMeeting;
import com.calmelio.ctm.recording.xmlapi.Helper;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;
import java.util.logging.Logger;

public abstract class AbstractRecordingResponse extends XMLResponse {
	/**
	 * Subclasses create this in startElement, and processElement writes into whatever object it
	 * holds.
	 */
	protected RecordedMeeting m_RecordingInfo;

	@Override
	public void processElement(String sName, String sValue, LinkedList<String> parents) {
		if (!parents.isEmpty()) {
			String sParent = parents.getLast();
			if (sParent.equals("Recording") || (sParent.equals("Category_List") && sName.equals("Category"))) {
				Helper.setRecordingProperty(m_RecordingInfo, sName, sValue);
			} else {
				Logger.getLogger(this.getClass().getPackage().getName()).warning("Unknown " + getMessageName() + " element: " + sName);
			}
		} else {
			super.processElement(sName, sValue, parents);
		}
	}
}
