/*
 * Sends only RequestID and ReturnValue, since it makes public no payload setter.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class AssignRecordingCategoryResponse extends AbstractRecordingResponse {

	public AssignRecordingCategoryResponse() {
		super(false, false);
		setMessageName("Assign_Recording_Category_Response");
	}
	
}
