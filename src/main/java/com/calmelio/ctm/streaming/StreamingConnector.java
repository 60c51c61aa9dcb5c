/*
 * Streaming-server specialisation of XMLAPIHandler that supplies the protocol details its base
 * class asks for: the parser for incoming messages, the request that registers or unregisters
 * notifications, the API version, the XML root element name, the channel ID packet and the line
 * separator.
 */
package com.calmelio.ctm.streaming;

import com.calmelio.ctm.nio.channels.Packet;
import com.calmelio.ctm.nio.channels.StringPacket;
import com.calmelio.ctm.streaming.xmlapi.RegUnregForNotificationsRequest;
import com.calmelio.ctm.util.XmlUtils;
import com.calmelio.ctm.xmlapi.IXMLNotificationConsumer;
import com.calmelio.ctm.xmlapi.XMLAPIHandler;
import com.calmelio.ctm.xmlapi.XMLRequest;

public class StreamingConnector extends XMLAPIHandler {
    
    public StreamingConnector() {
    	// Delegates with a null notification consumer.
    	this(null);
    }
    
    public StreamingConnector(IXMLNotificationConsumer notificationConsumer) {
    	// The first base-class argument is always true for this connector.
    	super(true, notificationConsumer);
    }

    @Override
    protected XmlUtils.MessageParser getXMLMessageParser() {
        // A new StreamingMessageParser on each call; all instances share one static name table.
        return new StreamingMessageParser();
    }
    
    @Override
    protected XMLRequest getRegUnregForNotificationsRequest(boolean bRegister) {
    	// One request type serves both directions; the flag picks registering or unregistering.
    	RegUnregForNotificationsRequest request = new RegUnregForNotificationsRequest();
    	request.setRegister(bRegister);
        return request;
    }

    @Override
    protected String getXMLAPIVersion() {
        return "1.0";
    }

    @Override
    protected String getXMLRootElementName() {
        return "STREAMING_Proxy_XML";
    }

    @Override
    protected Packet getProxyChannelIDMessage() {
        // The fixed text "DSS" plus a newline, encoded as UTF-8.
        return new StringPacket("DSS\n", "UTF-8");
    }

    @Override
    protected String getLineSeparator() {
        // Messages on this connection end lines with CRLF.
        return "\r\n";
    }

}
