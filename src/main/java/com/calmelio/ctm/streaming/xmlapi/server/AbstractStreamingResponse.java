/*
 * Base for the server's replies to requests. It marks the message as a Response and writes
 * RequestID and ReturnValue ahead of the subclass body, encoded as UTF-8. Both values must be set
 * before getMessageBody is called, or it throws.
 */
package com.calmelio.ctm.streaming.xmlapi.server;

import com.calmelio.ctm.util.XmlBuilder;
import com.calmelio.ctm.util.XmlUtils;
import com.calmelio.ctm.xmlapi.AbstractOutgoingXMLMessage;

import java.io.UnsupportedEncodingException;

abstract class AbstractStreamingResponse extends AbstractOutgoingXMLMessage {

    AbstractStreamingResponse() {
        setMessageType(XmlUtils.MessageType.Response);
        setLineSeparator(null); // no line separators preferred
    }

    public void setRequestID(int iRequestID) {
        this.m_iRequestID = iRequestID;
    }

    public void setReturnValue(ReturnValue returnValue) {
        this.m_ReturnValue = returnValue;
    }

    abstract void addMessageBody(XmlBuilder xml);

    protected byte[] getMessageBody() {
        // Zero, the field default, means "not set", so any request ID of 0 or below is refused.
        if (m_iRequestID <= 0) {
            throw new IllegalStateException("Request ID must be set before converting message to a byte array");
        }
        if (m_ReturnValue != null) {
            XmlBuilder xml = new XmlBuilder();
            xml.setLineSeparator(m_sLineSeparator);
            // Body order is fixed: RequestID, then ReturnValue, then the subclass elements.
            xml.writeNode("RequestID", m_iRequestID);
            // The enum's toString gives the constant name, so for example NO_LICENSE is sent as
            // the text NO_LICENSE.
            xml.writeNode("ReturnValue", m_ReturnValue.toString());
            addMessageBody(xml);
            try {
                return xml.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Unexpected error", e);
            }
        } else {
            // Reached when setReturnValue was never called or was given null.
            throw new IllegalStateException("Return value must be set before converting message to a byte array");
        }
    }

    private int m_iRequestID;
    private ReturnValue m_ReturnValue;
}
