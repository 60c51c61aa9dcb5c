/*
 * Collects the recordings listed under a root Recording_List element. startElement creates the
 * list when that root opens and a new RecordedMeeting for each Recording child, endElement appends
 * it when a Recording closes, and getRecordingInfoList copies the list into an array in closing
 * order.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.RecordedMeeting;

import java.util.LinkedList;
import java.util.logging.Logger;

public class ListRecordingInfoResponse extends AbstractRecordingResponse {

	public IRecordedMeeting[] getRecordingInfoList() {

		return m_RecordingList.toArray(new IRecordedMeeting[0]);
	}
	
	private LinkedList<IRecordedMeeting> m_RecordingList;

    @Override
	public void startElement(String sName, LinkedList<String> parents) {

    	if (parents.isEmpty()) {
    		if (sName.equals("Recording_List")) {
    			m_RecordingList = new LinkedList<IRecordedMeeting>();
    		}
    	}
    	else {
    		if (parents.getLast().equals("Recording_List")) {
    			if (sName.equals("Recording")) {
    				m_RecordingInfo = new RecordedMeeting();
    			}
    			else {
    				// Other children of Recording_List are only logged as a warning, so no record
    				// is started for them.
    				Logger.getLogger(getClass().getPackage().getName()).warning("Unknown Recording_List element: " + sName);
    			}
    		}
    	}
	}

	public void endElement(String sName, LinkedList<String> parents) {

    	if (sName.equals("Recording")) {
    		m_RecordingList.addLast(m_RecordingInfo);
    		m_RecordingInfo = null;
    	}
	}
}
