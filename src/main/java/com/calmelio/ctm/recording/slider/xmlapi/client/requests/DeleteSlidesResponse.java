/*
 * Adds no parsing of its own to AbstractSliderResponse.
 */
package com.calmelio.ctm.recording.slider.xmlapi.client.requests;

public class DeleteSlidesResponse extends AbstractSliderResponse
{
}
