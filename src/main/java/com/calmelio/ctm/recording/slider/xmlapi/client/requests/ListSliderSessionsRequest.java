/*
 * Builds a List_Slider_Sessions_Request with no body nodes. It extends XMLRequest directly because
 * it needs no session ID.
 */
package com.calmelio.ctm.recording.slider.xmlapi.client.requests;

import com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.xmlapi.XMLRequest;

public class ListSliderSessionsRequest extends XMLRequest
{
	public ListSliderSessionsRequest()
	{
		setMessageName(XMLAPIConstants.LIST_SLIDER_SESSIONS_REQUEST);
	}
}
