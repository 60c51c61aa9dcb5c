/*
 * Asks for the list of recording info, adding no nodes of its own.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

public class ListRecordingInfoRequest extends XMLRequest {
	public ListRecordingInfoRequest() {
		setMessageName("List_Recording_Info_Request");
	}
}
