/*
 * Delete-category request exposing only the category names parsed from its Category_List.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class DeleteRecordingCategoryRequest extends AbstractRecordingRequest {

	@Override
	public String[] getCategoryList() {
		return super.getCategoryList();
	}
	
}
