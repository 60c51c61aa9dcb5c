/*
 * Response named Start_Slider_Session_Response whose sessions are written without a list wrapper.
 */
package com.calmelio.ctm.recording.slider.xmlapi.server.requests;

public class StartSliderSessionResponse extends AbstractSliderResponse {
	public StartSliderSessionResponse() {
		super(false);
		this.setMessageName("Start_Slider_Session_Response");
	}
}
