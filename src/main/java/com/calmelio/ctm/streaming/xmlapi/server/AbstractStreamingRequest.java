/*
 * Base for requests received by the streaming server. It marks the message as a Request and reads
 * the top-level RequestID, which subclasses reach by delegating top-level elements here.
 */
package com.calmelio.ctm.streaming.xmlapi.server;

import com.calmelio.ctm.util.XmlUtils;
import com.calmelio.ctm.xmlapi.AbstractIncomingXMLMessage;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;

import java.util.LinkedList;

abstract class AbstractStreamingRequest extends AbstractIncomingXMLMessage {

    AbstractStreamingRequest() {
        setMessageType(XmlUtils.MessageType.Request);
    }

    public int getRequestID() {
        return m_iRequestID;
    }

    public void processElement(String name, String value, LinkedList<String> parents) {
        // Only a RequestID directly under the message root is read; anything else is ignored at
        // this level. If none arrives, getRequestID returns 0.
        if (parents.isEmpty()) {
            if (name.equals("RequestID")) {
                m_iRequestID = XMLAPIHelper.parseIntValue(value);
            }
        }
    }

    private int m_iRequestID;
}
