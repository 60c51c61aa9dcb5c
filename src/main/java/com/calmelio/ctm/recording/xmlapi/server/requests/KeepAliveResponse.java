/*
 * The body always holds just RequestID and ReturnValue.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class KeepAliveResponse extends AbstractRecordingResponse {
    public KeepAliveResponse() {
		super(false, false);
		setMessageName("Keep_Alive_Response");
    }
}
