/*
 * Builds the reply to a recording-info listing. It passes true, false to the base constructor and
 * sets the message name List_Recording_Info_Response.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

import com.calmelio.ctm.recording.IRecordedMeeting;

public class ListRecordingInfoResponse extends AbstractRecordingResponse{

    public ListRecordingInfoResponse() {
        super(true, false);
        
        setMessageName("List_Recording_Info_Response");
    }
    
    /**
     * Public override that adds one recording's info by delegating straight to the base class.
     */
    @Override
    public void addRecordingInfo(IRecordedMeeting recording) {
        super.addRecordingInfo(recording);
    }
}
