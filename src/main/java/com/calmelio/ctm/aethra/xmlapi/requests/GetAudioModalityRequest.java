package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Config;
import com.calmelio.ctm.aethra.Helper;
import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * Request for the audio modalities of the used hardware platform. After setting
 * the Config properties MCUType, VideoStandard and VideoQuality you may get the
 * supported audio modalities with this request.
 * 
 * 
*/
public class GetAudioModalityRequest extends XMLRequest {
	
	/**
	 * Creates a request for retrieving the supported audio modalities
	 * of the MCU.
	 */
	public GetAudioModalityRequest () {
		// Extends XMLRequest directly because the modalities depend on the config, not on a
		// running conference, so there is no ConfGID.
		setMessageName("Get_Audio_Modality_Request");
	}
	
	/**
	 * Sets relevant config parameters for the retrieval of audio modalities. This method
	 * is an alias for the code <pre><code>
	 * {@link Helper#writeConfigProperties(Config, XMLRequestBuilder) writeConfigProperties}
	 * (config, {@link XMLRequest#m_RequestBuilder}); </code></pre>
	 * 
	 * @param config
	 *            the Config whose properties MCUType, VideoStandard and
	 *            VideoQuality determine which is the supported audio modalities
	 *            that shall be returned in the response
	 * @see GetAudioModalityResponse#getAudioCodingList()
	 */
	public void setConfig(Config config) {
		// The MCU answers based on this config's MCUType, VideoStandard and VideoQuality, so set
		// them before sending.
		Helper.writeConfigProperties(config, m_RequestBuilder);
	}
}
