package com.calmelio.ctm.streaming.xmlapi.server;

/**
 * A class that implements the <b>Get_StreamingInfoList_Response</b> message
 */
public class GetStreamingInfoListResponse extends AbstractStreamingInfoListResponse {

    public GetStreamingInfoListResponse() {
        setMessageName("Get_StreamingInfoList_Response");
    }
}
