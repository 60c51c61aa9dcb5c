/*
 * Deletes categories; super(true) lets the request carry categories without any recording ID.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

public class DeleteRecordingCategoryRequest extends AbstractRecordingCategoryRequest {
	public DeleteRecordingCategoryRequest() {
		super(true);
		setMessageName("Delete_Recording_Category_Request");
	}
}
