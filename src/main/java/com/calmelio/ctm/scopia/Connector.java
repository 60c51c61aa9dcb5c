package com.calmelio.ctm.scopia;

import com.calmelio.ctm.nio.channels.Packet;
import com.calmelio.ctm.scopia.xmlapi.notifications.RegUnregForAllNotificationsRequest;
import com.calmelio.ctm.util.XmlUtils;
import com.calmelio.ctm.xmlapi.IXMLNotificationConsumer;
import com.calmelio.ctm.xmlapi.XMLAPIHandler;
import com.calmelio.ctm.xmlapi.XMLRequest;
import com.calmelio.ctm.xmlapi.errors.XMLAPIHandlerException;

/**
 * This class implements {@link XMLAPIHandler} abstract methods. It extends {@link XMLAPIHandler} class and contains
 * all fields and methods necessary for processing Scopia Elite XML API handling and sending.
 * 
 */
public class Connector extends XMLAPIHandler
{
    /**
     * Creates a connector with no notification consumer.
     */
    public Connector() { this(null); }
    
    public Connector(IXMLNotificationConsumer notificationConsumer)
    {
        super(true, notificationConsumer);
    }
    
    /**
     * Initiates establishment of connection for further message sending and receiving.
     * <p>
     * Publicly open connect method.
     * @param sAddress - IP address of the MCU.
     * @param iPort - port of the MCU.
     * @throws XMLAPIHandlerException - an exception if operation fails.
     */
    public void connect(String sAddress, int iPort) throws XMLAPIHandlerException
    {
        // Passes null for the two further arguments of the base connect.
        connect(sAddress, iPort, null, null);
    }

    /**
     * {@inheritDoc}
     */
    protected XmlUtils.MessageParser getXMLMessageParser()
    {
        // Returns a new parser instance on each call.
        return new MessageParser();
    }

    /**
     * {@inheritDoc}
     */
    protected Packet getProxyChannelIDMessage()
    {
        // This connector supplies no proxy channel ID message.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected XMLRequest getRegUnregForNotificationsRequest(boolean bRegister)
    {
        // One request type covers both directions, and the flag chooses registration or
        // unregistration.
        RegUnregForAllNotificationsRequest regUnregForAllNotificationsRequest = new RegUnregForAllNotificationsRequest();
        regUnregForAllNotificationsRequest.setRegister(bRegister);
        return regUnregForAllNotificationsRequest;
    }
    
    /**
     * {@inheritDoc}
     */
    protected String getXMLAPIVersion()
    {
        return "Ver 5.0";
    }

    /**
     * {@inheritDoc}
     */
    protected String getXMLRootElementName()
    {
        return "MCU_XML_API";
    }
}
