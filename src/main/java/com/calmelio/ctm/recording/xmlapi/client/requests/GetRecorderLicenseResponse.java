/*
 * Parses a recorder license response: a top-level License element starts a RecorderLicense, and
 * each direct child value of License is written into it through Helper. Top-level values go to the
 * generic response handling, while values under any other parent are logged and dropped.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.recording.IRecorderLicense;
import com.calmelio.ctm.recording.RecorderLicense;
import com.calmelio.ctm.recording.xmlapi.Helper;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;
import java.util.logging.Logger;

public class GetRecorderLicenseResponse extends XMLResponse {
	/**
	 * Null until a top-level License element starts, and a later one replaces it.
	 */
	private RecorderLicense m_RecorderLicense;

	@Override
	public void startElement(String sName, LinkedList<String> parents) {
		if (parents.isEmpty() && sName.equals("License")) {
			m_RecorderLicense = new RecorderLicense();
		} else {
			super.startElement(sName, parents);
		}
	}

	@Override
	public void processElement(String sName, String sValue, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			super.processElement(sName, sValue, parents);
		} else if (parents.getLast().equals("License")) {
			Helper.setRecorderLicenseProperty(m_RecorderLicense, sName, sValue);
		} else {
			Logger.getLogger(this.getClass().getPackage().getName()).warning("Unknown " + getMessageName() + " element: " + sName);
		}
	}

	public IRecorderLicense getRecorderLicense() {
		return m_RecorderLicense;
	}
}
