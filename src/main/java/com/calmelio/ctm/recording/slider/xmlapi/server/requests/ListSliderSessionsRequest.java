/*
 * Request that reads only the base RequestID and SliderSessionID elements.
 */
package com.calmelio.ctm.recording.slider.xmlapi.server.requests;

public class ListSliderSessionsRequest extends AbstractSliderRequest {

}
