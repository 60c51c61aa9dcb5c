/*
 * Request that updates a recording's info. It exposes publicly the IRecordedMeeting built by the
 * base class's parsing.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

import com.calmelio.ctm.recording.IRecordedMeeting;

public class UpdateRecordingInfoRequest extends AbstractRecordingRequest{
    
    @Override
    public IRecordedMeeting getRecordingInfo() {
        return super.getRecordingInfo();
    }

}
