/*
 * Builds a Set_Recorder_Config_Request message. setRecorderConfig hands the given configuration
 * and this request's builder to Helper.writeRecorderConfigProperties, which writes the
 * configuration's properties into the request body.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.recording.IRecorderConfig;
import com.calmelio.ctm.recording.xmlapi.Helper;
import com.calmelio.ctm.xmlapi.XMLRequest;

public class SetRecorderConfigRequest extends XMLRequest {

	/**
	 * Constructor
	 */
	public SetRecorderConfigRequest() {

		setMessageName("Set_Recorder_Config_Request");
	}

	/**
	 * Set recorder config to be set
	 *
	 * @param config
	 */
	public void setRecorderConfig(IRecorderConfig config) {

		Helper.writeRecorderConfigProperties(config, m_RequestBuilder);
	}
}
