/*
 * Builds Release_Conference_Control_Request, which carries only what the conference base class
 * writes.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

public class ReleaseConferenceControlRequest extends AbstractConferenceRequest {
	
	public ReleaseConferenceControlRequest() {
		setMessageName("Release_Conference_Control_Request");
	}
}
