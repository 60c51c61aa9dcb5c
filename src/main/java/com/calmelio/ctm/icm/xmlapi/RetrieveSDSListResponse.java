/*
 * Collects the entries of an SDS list response. startElement opens an SDSInfo at each SDS start
 * tag, processElement feeds it every value seen while it is open, and endElement appends it to the
 * list in document order. Other tags fall back to the parent XMLResponse handling.
 */
package com.calmelio.ctm.icm.xmlapi;

import static com.calmelio.ctm.icm.xmlapi.XMLAPIConstants.*;

import com.calmelio.ctm.icm.SDSInfo;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;

public class RetrieveSDSListResponse extends XMLResponse {
	
	private SDSInfo sds;
	private LinkedList<SDSInfo> list;
	
	public RetrieveSDSListResponse() { }
	
	/**
	 * Returns an empty array rather than null when no SDS element was completed.
	 */
	public SDSInfo[] getSDSList() {
		return (null != list) ? list.toArray(new SDSInfo[0]) : new SDSInfo[0];
	}
	
	public void startElement(String sName, LinkedList<String> parents) {
		if (sName.equals(SDS)) {
			this.sds = new SDSInfo();
		} else {
			super.startElement(sName, parents);
		}
	}
	
	/**
	 * With no SDS open, only root-level values reach the parent handler. Nested values are logged
	 * and dropped.
	 */
	public void processElement(String sName, String sValue, LinkedList<String> parents) {
		if (null != sds) {			
			sds.setProperty(sName, sValue);
		} else {
			if (parents.isEmpty())
				super.processElement(sName, sValue, parents);
			else
				DebugHelper.logger.warning("Unexpected element: " + parents.getLast());
		}
	}
	
	public void endElement(String sName, LinkedList<String> parents) {
		if (sName.equals(SDS)) {
			if (null != sds) {
				if (null == list)
					list = new LinkedList<SDSInfo>();
				
				list.addLast(sds);
				sds = null;				
			} else
				DebugHelper.logger.severe("Malformed XML message: end tag of " + sName + " element detected, but there was no corresponding start tag");
		} else
			super.endElement(sName, parents);
	}
}
