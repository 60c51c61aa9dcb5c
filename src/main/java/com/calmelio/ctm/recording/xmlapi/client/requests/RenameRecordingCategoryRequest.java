package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

public class RenameRecordingCategoryRequest extends XMLRequest {

	/**
	 * Constructor
	 */
	public RenameRecordingCategoryRequest() {

		// Must match the key the server MessageParser maps to its RenameRecordingCategoryRequest.
		setMessageName("Rename_Recording_Category_Request");
	}

	/**
	 * Set current recording category name
	 *
	 * @param sCategory
	 */
	public void setRecordingCategory(String sCategory) {

		// The category's current name; the replacement goes in Name.
		m_RequestBuilder.writeNode("Category", sCategory);
	}

	/**
	 * Set new recording category name
	 *
	 * @param sName
	 */
	public void setNewRecordingCategoryName(String sName) {

		m_RequestBuilder.writeNode("Name", sName);
	}
}
