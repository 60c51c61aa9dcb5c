package com.calmelio.ctm.streaming.xmlapi.server;

/**
 * A class that implements the <b>Get_StreamingInfo_Request</b> message
 */
public class GetStreamingInfoRequest extends AbstractStreamingListRequest {
}
