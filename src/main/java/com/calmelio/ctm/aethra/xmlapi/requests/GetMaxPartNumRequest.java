/*
 * Builds the Get_MaxPartNum_Request message. Apart from its name, the message carries only the
 * config properties that setConfig writes into the inherited request builder.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Config;
import com.calmelio.ctm.aethra.Helper;
import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * Wrapper for the <code>Get_MaxPartNum_Request</code> message.
 * 
 */
public class GetMaxPartNumRequest extends XMLRequest {

	public GetMaxPartNumRequest() {
		setMessageName("Get_MaxPartNum_Request");
	}

	@Deprecated
	public void setConfig(Config config) {
		// Helper writes the config's properties into m_RequestBuilder at the point where this call
		// is made.
		Helper.writeConfigProperties(config, m_RequestBuilder);
	}

}
