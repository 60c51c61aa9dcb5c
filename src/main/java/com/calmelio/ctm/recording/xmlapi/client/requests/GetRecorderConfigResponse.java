/*
 * Parses a recorder configuration response: a top-level Config element starts a RecorderConfig,
 * and each direct child value of Config is written into it through Helper. Top-level values go to
 * the generic response handling, while values under any other parent are logged and dropped.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.recording.IRecorderConfig;
import com.calmelio.ctm.recording.RecorderConfig;
import com.calmelio.ctm.recording.xmlapi.Helper;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;
import java.util.logging.Logger;

public class GetRecorderConfigResponse extends XMLResponse {
	/**
	 * Null when the response had no top-level Config element; a later Config element replaces it.
	 */
	private RecorderConfig m_RecorderConfig;

	@Override
	public void startElement(String sName, LinkedList<String> parents) {
		if (parents.isEmpty() && sName.equals("Config")) {
			m_RecorderConfig = new RecorderConfig();
		} else {
			super.startElement(sName, parents);
		}
	}

	@Override
	public void processElement(String sName, String sValue, LinkedList<String> parents) {
		if (parents.isEmpty()) {
			super.processElement(sName, sValue, parents);
		} else if (parents.getLast().equals("Config")) {
			Helper.setRecorderConfigProperty(m_RecorderConfig, sName, sValue);
		} else {
			Logger.getLogger(this.getClass().getPackage().getName()).warning("Unknown " + getMessageName() + " element: " + sName);
		}
	}

	public IRecorderConfig getRecorderConfig() {
		return m_RecorderConfig;
	}
}
