/*
 * The public setRecorderStatus supplies the status written after RequestID and ReturnValue; with
 * no status set, only those two nodes are written.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

import com.calmelio.ctm.recording.IRecorderStatus;

public class GetRecorderStatusResponse extends AbstractRecordingResponse {
    public GetRecorderStatusResponse() {
		super(false, false);
		setMessageName("Get_Recorder_Status_Response");
    }
    
    @Override
    public void setRecorderStatus(IRecorderStatus status) {
    	super.setRecorderStatus(status);
    }
}
