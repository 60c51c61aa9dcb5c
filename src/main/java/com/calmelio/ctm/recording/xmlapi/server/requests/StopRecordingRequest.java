/*
 * Request to stop recordings. It exposes the inherited list of recording IDs that the base class
 * parses.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class StopRecordingRequest extends AbstractRecordingRequest{
    
    @Override
    public String[] getRecordingIDList() {
        return super.getRecordingIDList();
    }
}
