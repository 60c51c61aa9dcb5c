/*
 * Base for category requests: recording IDs go into a RecordingID_List, and the categories added
 * here are written after that list as a Category_List.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import java.util.LinkedList;

public abstract class AbstractRecordingCategoryRequest extends AbstractRecordingRequest {
	private LinkedList<String> m_Categories;

	/**
	 * The flag becomes the allow-empty rule for recording IDs, so true lets the request carry
	 * categories alone.
	 */
	protected AbstractRecordingCategoryRequest(boolean bCategoriesOnly) {
		super(true, bCategoriesOnly);

		m_Categories = new LinkedList<String>();
	}

	public void addCategory(String sCategory) {
		m_Categories.add(sCategory);
	}

	@Override
	protected void onRequestClosed() {
		// At least one category is required, otherwise serialization fails with this exception.
		if (m_Categories.isEmpty()) {
			throw new IllegalStateException("Category list is empty");
		}

		m_RequestBuilder.openNode("Category_List");
		for (String sCategory : m_Categories) {
			m_RequestBuilder.writeNode("Category", sCategory);
		}

		m_RequestBuilder.closeNode("Category_List");
		super.onRequestClosed();
	}
}
