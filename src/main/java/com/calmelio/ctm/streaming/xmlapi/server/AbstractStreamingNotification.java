/*
 * Base for notifications the server sends on its own. It marks the message as a Notification and
 * builds the body as UTF-8 bytes from whatever the subclass writes into an XmlBuilder.
 */
package com.calmelio.ctm.streaming.xmlapi.server;

import com.calmelio.ctm.util.XmlBuilder;
import com.calmelio.ctm.util.XmlUtils;
import com.calmelio.ctm.xmlapi.AbstractOutgoingXMLMessage;

import java.io.UnsupportedEncodingException;

abstract class AbstractStreamingNotification extends AbstractOutgoingXMLMessage {

    AbstractStreamingNotification() {
        setMessageType(XmlUtils.MessageType.Notification);
        setLineSeparator(null); // no line separators preferred
    }

    abstract void addMessageBody(XmlBuilder xml);

    protected byte[] getMessageBody() {
        XmlBuilder xml = new XmlBuilder();
        // Uses the separator held by the base message. The constructor sets it to null, so output
        // has no line breaks unless a caller changes it.
        xml.setLineSeparator(m_sLineSeparator);
        addMessageBody(xml);
        try {
            // The Java platform always supports UTF-8, so the catch below is not expected to run.
            return xml.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unexpected error", e);
        }
    }
}
