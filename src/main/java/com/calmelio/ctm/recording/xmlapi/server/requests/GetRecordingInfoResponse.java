/*
 * setRecordingInfo appends to the inherited list, and because the list flag is false, only the
 * last recording set is written.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

import com.calmelio.ctm.recording.IRecordedMeeting;

public class GetRecordingInfoResponse extends AbstractRecordingResponse {

	public GetRecordingInfoResponse() {
		super(false, false);
		setMessageName("Get_Recording_Info_Response");
	}
	
    public void setRecordingInfo(IRecordedMeeting recording) {
    	addRecordingInfo(recording);
    }
    
}
