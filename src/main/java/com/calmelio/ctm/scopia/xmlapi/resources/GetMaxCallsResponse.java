/*
 * Holds the maximum call count and version text from a response, copied in by processResponseNode
 * from the MaxCalls and McuVer elements.
 */
package com.calmelio.ctm.scopia.xmlapi.resources;

import com.calmelio.ctm.scopia.Response;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;

import java.util.LinkedList;

public class GetMaxCallsResponse extends Response {
	public int m_iMaxCalls;
	public String m_sMCUVersion;

	public GetMaxCallsResponse()
	{
		super();
	}
	
	public int getMaxCalls() {
		return m_iMaxCalls;
	}

	public String getMCUVersion() {
		return m_sMCUVersion;
	}
	
	@Override
	protected void processResponseNode(String ElementName, String ElementData, LinkedList<String> XMLPath) {
		// Element names match case-sensitively, and other elements are ignored; until a match is
		// seen, the count stays 0 and the version stays null.
		if(ElementName.equals("MaxCalls")) {
			m_iMaxCalls	= XMLAPIHelper.parseIntValue(ElementData);
			return;
		}

		if(ElementName.equals("McuVer")) {
			m_sMCUVersion = ElementData;
			return;
		}
	}
}
