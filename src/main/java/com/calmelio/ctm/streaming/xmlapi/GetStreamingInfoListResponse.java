package com.calmelio.ctm.streaming.xmlapi;

/**
 * This class represents the response to a GetStreamingInfoListRequest message.
 * It includes a response code indicating the status of the request and the
 * streaming information list.
 * 
 * See the streaming documentation for a description of the XML format used in the protocol.
 * 
 */
public class GetStreamingInfoListResponse extends StreamingInfoListResponse {
	
}
