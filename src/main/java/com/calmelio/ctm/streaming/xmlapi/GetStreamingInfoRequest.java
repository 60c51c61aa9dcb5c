package com.calmelio.ctm.streaming.xmlapi;

/**
 * This class represents the Get_StreamingInfo_Request request message.
 * 
 * See the streaming documentation for a description of the XML format used in the protocol.
 * 
 */
public class GetStreamingInfoRequest extends MeetingListRequest {

	/**
	 * Called from the MeetingListRequest constructor, so it must return a constant and not read
	 * fields.
	 */
	protected String getRequestName() {
		return "Get_StreamingInfo_Request";
	}

}
