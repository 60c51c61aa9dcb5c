/*
 * The public setRecorderConfig supplies the config whose properties follow RequestID and
 * ReturnValue; with no config set, only those two nodes are written.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

import com.calmelio.ctm.recording.IRecorderConfig;

public class GetRecorderConfigResponse extends AbstractRecordingResponse {
    public GetRecorderConfigResponse() {
		super(false, false);
		setMessageName("Get_Recorder_Config_Response");
    }
    
    @Override
    public void setRecorderConfig(IRecorderConfig config) {
    	super.setRecorderConfig(config);
    }
}
