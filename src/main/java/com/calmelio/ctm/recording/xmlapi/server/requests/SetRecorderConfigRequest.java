/*
 * Request that carries a recorder configuration. It exposes the inherited getRecorderConfig
 * publicly, and the parsing stays in the base class.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

import com.calmelio.ctm.recording.IRecorderConfig;

public class SetRecorderConfigRequest extends AbstractRecordingRequest{
    
    @Override
    public IRecorderConfig getRecorderConfig(){
        return super.getRecorderConfig();
    }
}
