/*
 * Stop request that makes the base class's slider session ID getter public.
 */
package com.calmelio.ctm.recording.slider.xmlapi.server.requests;

public class StopSliderSessionRequest extends AbstractSliderRequest {
	@Override
	public String getSliderSessionID() {
		return super.getSliderSessionID();
	}
}
