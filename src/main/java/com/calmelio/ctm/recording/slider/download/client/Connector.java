/*
 * Client end of the slider download protocol, built on the shared XML API handler. It announces
 * its channel with a SLIDER line and splits incoming bytes with a byte stream parser. Each piece
 * goes to MessageParser.parse and becomes a binary DownloadResponse instead of passing through an
 * XML reader.
 */
package com.calmelio.ctm.recording.slider.download.client;

import com.calmelio.ctm.nio.channels.Packet;
import com.calmelio.ctm.nio.channels.PacketParser;
import com.calmelio.ctm.nio.channels.StringPacket;
import com.calmelio.ctm.nio.helpers.ByteStreamParser;
import com.calmelio.ctm.util.XmlUtils;
import com.calmelio.ctm.xmlapi.IXMLNotificationConsumer;
import com.calmelio.ctm.xmlapi.XMLAPIHandler;
import com.calmelio.ctm.xmlapi.XMLRequest;

public class Connector extends XMLAPIHandler
{
    public Connector()
    {
    	super(true, null);

    	setName("SliderConnector");
    }
    
    public Connector(IXMLNotificationConsumer notificationConsumer)
    {
    	super(true, notificationConsumer);

    	setName("SliderConnector");
    }
    
    @Override
    protected Packet getProxyChannelIDMessage()
    {
    	return new StringPacket("SLIDER\n", "UTF-8");
    }
    
    @Override
    protected PacketParser getStreamParser()
    {
    	return new ByteStreamParser();
    }

    @Override
    protected XMLRequest getRegUnregForNotificationsRequest(boolean bRegister)
    {
		// This protocol has no register or unregister request.
		return null;
    }

    @Override
    protected String getXMLAPIVersion()
    {
    	return "Version 1.0";
    }
    
    @Override
    protected XmlUtils.MessageParser getXMLMessageParser()
    {
    	return new MessageParser();
    }
    
    @Override
    protected String getXMLRootElementName()
    {
    	return "SliderXMLAPI";
    }
    
    /**
     * Left empty because replies never go through an XML reader.
     */
    @Override
    protected void initializeXMLReader()
    {
    }
    
    /**
     * The cast relies on getXMLMessageParser returning this package's MessageParser.
     */
    @Override
    protected void parseXMLData(byte[] data)
    {
    	((MessageParser) m_MessageParser).parse(data);
    }
}
