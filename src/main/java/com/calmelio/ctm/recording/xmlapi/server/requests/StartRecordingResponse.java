/*
 * Reply to a start request, with the message name Start_Recording_Response. It carries the
 * recording's info.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

import com.calmelio.ctm.recording.IRecordedMeeting;

public class StartRecordingResponse extends AbstractRecordingResponse{
    
    public StartRecordingResponse() {
        super(false, false);
        
        setMessageName("Start_Recording_Response");
    }
    
    /**
     * Routes the started recording through the base class's addRecordingInfo.
     */
    public void setRecordingInfo(IRecordedMeeting recording) {
        addRecordingInfo(recording);
    }

}
