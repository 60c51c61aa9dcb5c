/*
 * Empty reply to a stop request, with the message name Stop_Recording_Response and false, false
 * passed to the base constructor.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class StopRecordingResponse extends AbstractRecordingResponse {
    
    public StopRecordingResponse() {
        super(false, false);
        
        setMessageName("Stop_Recording_Response");
    }

}
