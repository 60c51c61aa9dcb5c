package com.calmelio.ctm.streaming.xmlapi;

/**
 * This class represents the response to a GetStreamingInfoRequest message.
 * It includes a response code indicating the status of the request and the
 * streaming information.
 * 
 * See the streaming documentation for a description of the XML format used in the protocol.
 * 
 */
public class GetStreamingInfoResponse extends StreamingInfoListResponse {

}
