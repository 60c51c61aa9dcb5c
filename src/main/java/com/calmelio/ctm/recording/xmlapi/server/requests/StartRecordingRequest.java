/*
 * Request to start a recording. It publicly exposes three values that the base class parses: the
 * conference PIN, the maximum duration and the recording info.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

import com.calmelio.ctm.recording.IRecordedMeeting;

public class StartRecordingRequest extends AbstractRecordingRequest{
    
    @Override
    public String getConferencePIN() {
        return super.getConferencePIN();
    }
    
    /**
     * Returns the value unchanged from the base class, which decides its units and any default.
     */
    @Override
    public int getMaxDuration() {
        return super.getMaxDuration();
    }
    
    @Override
    public IRecordedMeeting getRecordingInfo() {
        return super.getRecordingInfo();
    }

}
