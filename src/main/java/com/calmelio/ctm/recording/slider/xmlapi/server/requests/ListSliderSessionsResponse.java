/*
 * Response named List_Slider_Sessions_Response that wraps its sessions in one SliderSessionList
 * element.
 */
package com.calmelio.ctm.recording.slider.xmlapi.server.requests;

public class ListSliderSessionsResponse extends AbstractSliderResponse {
	public ListSliderSessionsResponse() {
		super(true);
		this.setMessageName("List_Slider_Sessions_Response");
	}
}
