/*
 * Holds the maximum conference count taken from a response's MaxConfs element; other elements are
 * ignored.
 */
package com.calmelio.ctm.scopia.xmlapi.resources;

import com.calmelio.ctm.scopia.Response;

import java.util.LinkedList;

public class GetMaxConfsResponse extends Response {
	public int m_iMaxConfs;

	public GetMaxConfsResponse()
	{
		super();
	}

	public int getMaxConfs() {
		return m_iMaxConfs;
	}

	@Override
	protected void processResponseNode(String ElementName, String ElementData, LinkedList<String> XMLPath) {
		if(ElementName.equals("MaxConfs")) {
			// Integer.parseInt throws NumberFormatException on empty, space-padded or non-numeric
			// text.
			m_iMaxConfs = Integer.parseInt(ElementData);
			return;
		}
	}
}
