/*
 * Response named Stop_Slider_Session_Response; sessions are written without a list wrapper.
 */
package com.calmelio.ctm.recording.slider.xmlapi.server.requests;

public class StopSliderSessionResponse extends AbstractSliderResponse {
	public StopSliderSessionResponse() {
		super(false);
		this.setMessageName("Stop_Slider_Session_Response");
	}
}
