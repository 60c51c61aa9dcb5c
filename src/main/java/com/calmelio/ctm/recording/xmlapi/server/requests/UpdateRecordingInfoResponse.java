/*
 * Reply to an info update, with the message name Update_Recording_Info_Response. It can carry the
 * updated recording.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

import com.calmelio.ctm.recording.IRecordedMeeting;

public class UpdateRecordingInfoResponse extends AbstractRecordingResponse{
    
    public UpdateRecordingInfoResponse() {
        super(false, false);
        
        setMessageName("Update_Recording_Info_Response");
    }

    /**
     * Hands the recording to the base class's addRecordingInfo, the same route
     * StartRecordingResponse uses.
     */
    public void setRecordingInfo(IRecordedMeeting recording) {
        addRecordingInfo(recording);
    }
}
