/*
 * Sends only RequestID and ReturnValue, since it makes public no payload setter.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class AddRecordingCategoryResponse extends AbstractRecordingResponse {

	public AddRecordingCategoryResponse() {
		super(false, false);
		setMessageName("Add_Recording_Category_Response");
	}
	
}
