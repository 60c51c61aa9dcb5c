/*
 * Reply to a notification registration request; it carries only the base RequestID and
 * ReturnValue.
 */
package com.calmelio.ctm.streaming.xmlapi.server;

import com.calmelio.ctm.util.XmlBuilder;

/**
 * A class that implements the <b>RegUnreg_For_Notifications_Response</b> message
 */
public class RegUnregForNotificationsResponse extends AbstractStreamingResponse {

    public RegUnregForNotificationsResponse() {
        setMessageName("RegUnreg_For_Notifications_Response");
    }

    /**
     * No extra body elements are written.
     */
    @Override
    protected void addMessageBody(XmlBuilder xml) {
    }
}
