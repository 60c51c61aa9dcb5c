/*
 * Adds categories; super(true) lets the request be sent with no recording IDs.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

public class AddRecordingCategoryRequest extends AbstractRecordingCategoryRequest {
	public AddRecordingCategoryRequest() {
		super(true);
		setMessageName("Add_Recording_Category_Request");
	}
}
