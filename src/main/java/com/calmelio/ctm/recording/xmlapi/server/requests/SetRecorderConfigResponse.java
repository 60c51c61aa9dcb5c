/*
 * Empty reply to setting the recorder config, with the message name Set_Recorder_Config_Response
 * and false, false passed to the base constructor.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class SetRecorderConfigResponse extends AbstractRecordingResponse{

    public SetRecorderConfigResponse() {
        super(false, false);
        
        setMessageName("Set_Recorder_Config_Response");
    }
    
}
