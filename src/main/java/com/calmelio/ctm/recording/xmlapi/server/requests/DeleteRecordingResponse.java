/*
 * Sends only RequestID and ReturnValue; no payload setter is made public.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class DeleteRecordingResponse extends AbstractRecordingResponse {

	public DeleteRecordingResponse() {
		super(false, false);
		setMessageName("Delete_Recording_Response");
	}
	
}
