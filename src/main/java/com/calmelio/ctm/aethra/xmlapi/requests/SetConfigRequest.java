/*
 * Builds Set_Config_Request by having Helper write either Config or MCUConfig properties into the
 * inherited request builder.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Config;
import com.calmelio.ctm.aethra.Helper;
import com.calmelio.ctm.aethra.MCUConfig;
import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * Wrapper for the <code>Set_Config_Request</code> message.
 * 
 */
public class SetConfigRequest extends XMLRequest {

	public SetConfigRequest() {
		setMessageName("Set_Config_Request");
	}

	/**
	 * This writes properties from the older Config type; setMCUConfig writes MCUConfig properties
	 * through a separate Helper method.
	 */
	@Deprecated
	public void setConfig(final Config config) {
		Helper.writeConfigProperties(config, m_RequestBuilder);
	}

	public void setMCUConfig(MCUConfig config) {
		Helper.writeMCUConfigProperties(config, m_RequestBuilder);
	}
}
