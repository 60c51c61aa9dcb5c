package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Config;
import com.calmelio.ctm.aethra.Helper;
import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * Request to get a list of all possible configurations of the used hardware
 * platform. After setting the properties VideoStandard and VideoQuality of the
 * supplied Config object you may get all supported modes together with the
 * allowed participants by calling {@link GetMCUModalityResponse#getMCUModalityMap()}.
 * 
 *
 */
public class GetMCUModalityRequest extends XMLRequest {
	
	/**
	 * Creates a new request for retrieving a list of all MCU configurations.
	 */
	public GetMCUModalityRequest () {
		// There is no ConfGID, because the answer depends on the supplied config, not on a running
		// conference.
		setMessageName("Get_Mcu_Modality_Request");
	}

	/**
	 * Sets the relevant config parameters for the retrieval of supported MCU configurations
	 * (which are returned in the response to this request). This method is an alias for the 
	 * invocation: <pre><code>
	 * {@link Helper#writeConfigProperties(Config, XMLRequestBuilder) writeConfigProperties}
	 * ( config, {@link XMLRequest#m_RequestBuilder});</code></pre>
	 * 
	 * @param config
	 *            the Config whose properties VideoStandard and VideoQuality
	 *            determine which MCU configurations are returned in the MCU response.
	 * @see GetMCUModalityResponse#getMCUModalityMap()
	 */
	public void setConfig(Config config) {
		// This config's VideoStandard and VideoQuality decide which modes come back, so set them
		// before sending.
		Helper.writeConfigProperties(config, m_RequestBuilder);
	}
}
