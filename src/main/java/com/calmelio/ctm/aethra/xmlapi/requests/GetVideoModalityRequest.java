/*
 * Builds a Get_Video_Modality_Request whose body is the config properties written by setConfig.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Config;
import com.calmelio.ctm.aethra.Helper;
import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * Wrapper for the <code>Get_Video_Modality_Request</code> message.
 * 
 */
public class GetVideoModalityRequest extends XMLRequest {

	public GetVideoModalityRequest() {
		setMessageName("Get_Video_Modality_Request");
	}

	/**
	 * Helper writes the config's properties into the inherited request builder.
	 */
	public void setConfig(final Config config) {
		Helper.writeConfigProperties(config, m_RequestBuilder);
	}

}
