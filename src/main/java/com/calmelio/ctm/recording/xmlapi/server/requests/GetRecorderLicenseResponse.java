/*
 * The public setRecorderLicense supplies the license that the inherited builder writes after
 * RequestID and ReturnValue; without it, only those two nodes are written.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

import com.calmelio.ctm.recording.IRecorderLicense;

public class GetRecorderLicenseResponse extends AbstractRecordingResponse {
    public GetRecorderLicenseResponse() {
		super(false, false);
		setMessageName("Get_Recorder_License_Response");
    }
    
    @Override
    public void setRecorderLicense(IRecorderLicense license) {
    	super.setRecorderLicense(license);
    }
}
