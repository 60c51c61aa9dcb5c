package com.calmelio.ctm.streaming.xmlapi.server;

/**
 * A class that implements the <b>Get_StreamingInfoList_Request</b> message
 */
public class GetStreamingInfoListRequest extends AbstractStreamingRequest {
}
