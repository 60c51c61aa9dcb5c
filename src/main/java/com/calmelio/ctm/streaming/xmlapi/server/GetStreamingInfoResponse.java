package com.calmelio.ctm.streaming.xmlapi.server;

/**
 * A class that implements the <b>Get_StreamingInfo_Response</b> message
 */
public class GetStreamingInfoResponse extends AbstractStreamingInfoListResponse {

    public GetStreamingInfoResponse() {
        setMessageName("Get_StreamingInfo_Response");
    }
}
