package com.calmelio.ctm.streaming.xmlapi;

/**
 * This is the response message to a CreateStreamingInfoRequest message.
 * It contains a stream info list with the streaming information results. 
 * 
 * See the streaming documentation for a description of the XML format used in the protocol.
 * 
 */
public class CreateStreamingInfoResponse extends StreamingInfoListResponse {
}
