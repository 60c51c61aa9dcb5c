/*
 * Response named Delete_Slides_Response that writes sessions without a list wrapper.
 */
package com.calmelio.ctm.recording.slider.xmlapi.server.requests;

public class DeleteSlidesResponse extends AbstractSliderResponse {
	public DeleteSlidesResponse() {
		super(false);
		this.setMessageName("Delete_Slides_Response");
	}
}
