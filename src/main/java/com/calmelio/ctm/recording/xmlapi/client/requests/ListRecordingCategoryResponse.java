/*
 * Collects category names from the Category_List of a category list response, in arrival order.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;
import java.util.logging.Logger;

public class ListRecordingCategoryResponse extends XMLResponse
{
	private LinkedList<String> m_Categories;

	public String[] getRecordingCategoryList()
	{
		// Needs a top-level Category_List to have started, since only that creates m_Categories.
		return m_Categories.toArray(new String[0]);
	}

	@Override
	public void startElement(String sName, LinkedList<String> parents)
	{
		if (parents.isEmpty() && sName.equals("Category_List"))
			m_Categories = new LinkedList<String>();
	}

	@Override
	public void processElement(String sName, String sValue, LinkedList<String> parents)
	{
		// Values outside Category_List go to the generic handling; inside it, only Category values
		// are kept.
		if (parents.isEmpty() || !parents.getLast().equals("Category_List"))
			super.processElement(sName, sValue, parents);
		else if (sName.equals("Category"))
			m_Categories.addLast(sValue);
		else
			Logger.getLogger(this.getClass().getPackage().getName()).warning(
					"Unknown Category_List element: " + sName);
	}
}
