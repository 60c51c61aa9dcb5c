/*
 * Parses a recorder status response into a RecorderStatus that is created when a top-level
 * RecorderStatus element starts; top-level values go to the generic response handling.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.recording.IRecorderStatus;
import com.calmelio.ctm.recording.RecorderStatus;
import com.calmelio.ctm.recording.xmlapi.Helper;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;

public class GetRecorderStatusResponse extends XMLResponse {
	private RecorderStatus m_RecorderStatus;

	@Override
	public void startElement(String sName, LinkedList<String> parents) {
		if (parents.isEmpty() && sName.equals("RecorderStatus")) {
			m_RecorderStatus = new RecorderStatus();
		} else {
			super.startElement(sName, parents);
		}
	}

	@Override
	public void processElement(String sName, String sValue, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			super.processElement(sName, sValue, parents);
		} else {
			// Every nested value is passed on with its immediate parent name, so Helper decides
			// which part of the status it sets; nothing is logged here.
			Helper.setRecorderStatusProperty(m_RecorderStatus, parents.getLast(), sName, sValue);
		}
	}

	public IRecorderStatus getRecorderStatus() {
		return m_RecorderStatus;
	}
}
