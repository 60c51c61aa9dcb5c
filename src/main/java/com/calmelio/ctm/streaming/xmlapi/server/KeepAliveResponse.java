/*
 * Reply to a keep-alive request; it carries only the base RequestID and ReturnValue.
 */
package com.calmelio.ctm.streaming.xmlapi.server;

import com.calmelio.ctm.util.XmlBuilder;

/**
 * A class that implements the <b>Keep_Alive_Response</b> message
 */
public class KeepAliveResponse extends AbstractStreamingResponse {

    public KeepAliveResponse() {
        setMessageName("Keep_Alive_Response");
    }

    @Override
    protected void addMessageBody(XmlBuilder xml) {
    }
}
