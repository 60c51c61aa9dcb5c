/*
 * Adapts the generic XML API handler to this server. It names the XML root element and the API
 * version string, and supplies the parser that turns received XML into message classes. It also
 * builds the request that registers or unregisters for all notifications in one call.
 */
package com.calmelio.ctm.icm;

import com.calmelio.ctm.nio.channels.Packet;
import com.calmelio.ctm.scopia.xmlapi.notifications.RegUnregForAllNotificationsRequest;
import com.calmelio.ctm.util.XmlUtils;
import com.calmelio.ctm.xmlapi.IXMLNotificationConsumer;
import com.calmelio.ctm.xmlapi.XMLAPIHandler;
import com.calmelio.ctm.xmlapi.XMLRequest;

public class ICMConnector extends XMLAPIHandler
{
	public ICMConnector()
	{
		this((IXMLNotificationConsumer)null);
	}
	
	public ICMConnector(IXMLNotificationConsumer notificationConsumer)
	{
		// Both public constructors pass true for bInitiateConnection; only subclasses such as
		// ICMListener can pass false through the protected constructor.
		this(true,notificationConsumer);
	}
	
	protected ICMConnector(boolean bInitiateConnection, IXMLNotificationConsumer notificationConsumer)
	{
		super(bInitiateConnection,notificationConsumer);
	}
	
	protected Packet getProxyChannelIDMessage()
	{
		// No proxy channel ID message is sent for this server.
		return null;
	}
	
	protected XMLRequest getRegUnregForNotificationsRequest(boolean bRegister)
	{
		RegUnregForAllNotificationsRequest regUnregForAllNotificationsRequest = new RegUnregForAllNotificationsRequest();
		regUnregForAllNotificationsRequest.setRegister(bRegister);
		return regUnregForAllNotificationsRequest;
	}
	
	protected String getXMLAPIVersion()
	{
		return "iCM 5.0";
	}
	
	protected XmlUtils.MessageParser getXMLMessageParser()
	{
		return new ICMMessageParser();
	}
	
	protected String getXMLRootElementName()
	{
		return "MCU_XML_API";
	}
}
