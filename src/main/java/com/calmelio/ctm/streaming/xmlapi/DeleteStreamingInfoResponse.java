package com.calmelio.ctm.streaming.xmlapi;

import com.calmelio.ctm.xmlapi.XMLResponse;

/**
 * This is the response message to a DeleteStreamingInfoRequest message.
 * It includes a response code indicating the status of the request.
 * 
 * See the streaming documentation for a description of the XML format used in the protocol.
 */
public class DeleteStreamingInfoResponse extends XMLResponse {
	
}
