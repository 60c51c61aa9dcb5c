/*
 * Reply to a delete request that carries only the RequestID and ReturnValue written by the base
 * response.
 */
package com.calmelio.ctm.streaming.xmlapi.server;

import com.calmelio.ctm.util.XmlBuilder;

/**
 * A class that implements the <b>Delete_StreamingInfo_Response</b> message
 */
public class DeleteStreamingInfoResponse extends AbstractStreamingResponse {

    public DeleteStreamingInfoResponse() {
        setMessageName("Delete_StreamingInfo_Response");
    }

    /**
     * Nothing beyond the base fields is sent.
     */
    @Override
    protected void addMessageBody(XmlBuilder xml) {
    }
}
