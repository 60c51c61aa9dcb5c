/*
 * Builds an outgoing SDS_Notification message whose body is a byte array set by the caller.
 * setEmbeddedMessage must be called before serialization, or getMessageBody throws.
 */
package com.calmelio.ctm.icm.xmlapi;

import com.calmelio.ctm.util.XmlUtils;
import com.calmelio.ctm.xmlapi.AbstractOutgoingXMLMessage;

/**
 * This class represents the outgoing SDS notification which carries an embedded message as its body.
 */

public class OutgoingSDSNotification extends AbstractOutgoingXMLMessage
{
    private byte[] sdsMessage;
    
    /**
     * The constructor fixes the message name and Notification type and passes a null line
     * separator.
     */
    public OutgoingSDSNotification()
    {
        super();
        setMessageName("SDS_Notification");
        setMessageType(XmlUtils.MessageType.Notification);
        setLineSeparator(null);
    }
    
    public void setEmbeddedMessage(byte[] message)
    {
        this.sdsMessage = message;
    }
    
    /**
     * The stored array is returned as given; a missing message raises IllegalStateException.
     */
    protected byte[] getMessageBody()
    {
        if (null != sdsMessage)
            return sdsMessage;
        throw new IllegalStateException("Embedded message must be set before converting notification "
                + "to the byte array");
    }
}
