/*
 * Extends XMLResponse directly, so it has no SliderSession parsing.
 */
package com.calmelio.ctm.recording.slider.xmlapi.client.requests;

import com.calmelio.ctm.xmlapi.XMLResponse;

public class StopSliderSessionResponse extends XMLResponse
{
}
