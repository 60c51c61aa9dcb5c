/*
 * Asks for the list of recording categories, adding no nodes of its own.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

public class ListRecordingCategoryRequest extends XMLRequest {
	public ListRecordingCategoryRequest() {
		setMessageName("List_Recording_Category_Request");
	}
}
