package com.calmelio.ctm.streaming.xmlapi.server;

/**
 * A class that implements the <b>Create_StreamingInfo_Response</b> message
 */
public class CreateStreamingInfoResponse extends AbstractStreamingInfoListResponse {

    /**
     * Sets the message name; the StreamingInfo_List body comes from the parent class.
     */
    public CreateStreamingInfoResponse() {
        setMessageName("Create_StreamingInfo_Response");
    }
}
