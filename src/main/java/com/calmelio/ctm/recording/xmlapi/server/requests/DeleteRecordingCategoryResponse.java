/*
 * Sends only RequestID and ReturnValue, since it makes public no payload setter.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class DeleteRecordingCategoryResponse extends AbstractRecordingResponse {

	public DeleteRecordingCategoryResponse() {
		super(false, false);
		setMessageName("Delete_Recording_Category_Response");
	}
	
}
