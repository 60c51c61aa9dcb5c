/*
 * Adapts the generic XML API handler to this MCU's protocol by supplying the line separator, root
 * element name, version string, message parser and the request used to register or unregister for
 * all notifications, and by judging reply return codes. The base handler calls these overrides,
 * and this class keeps no state of its own.
 */
package com.calmelio.ctm.aethra;

import com.calmelio.ctm.aethra.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.aethra.xmlapi.requests.RegUnregForAllNotificationsRequest;
import com.calmelio.ctm.nio.channels.Packet;
import com.calmelio.ctm.util.XmlUtils;
import com.calmelio.ctm.xmlapi.IXMLNotificationConsumer;
import com.calmelio.ctm.xmlapi.XMLAPIHandler;
import com.calmelio.ctm.xmlapi.XMLRequest;

public class Connector extends XMLAPIHandler {	
	
	public Connector() {
		this(null);
	}
	
	public Connector(IXMLNotificationConsumer notificationConsumer){
		super(true, notificationConsumer);
	}
	
	/**
	 * Checks the return value of the passed object. 
	 * @param sValue The return value to be checked.
	 * @return TRUE if the value is OK.
	 */
	protected boolean checkReturnValue(String sValue){
		try {
			// True only when the value is present, parses as a decimal integer and maps to the OK
			// constant; a value such as "abc" makes parseInt throw, which is caught below and
			// yields false.
			return (null != sValue && XMLAPIConstants.ReturnValue.valueOf(Integer.parseInt(sValue)) == XMLAPIConstants.ReturnValue.OK);
		} catch (NumberFormatException e){
			return false ;
		}
	}

	/**
	 * @see com.calmelio.ctm.xmlapi.XMLAPIHandler#getLineSeparator()
	 */
	@Override
	protected String getLineSeparator() {
		return "\r\n";
	}

	/**
	 * @see com.calmelio.ctm.xmlapi.XMLAPIHandler#getProxyChannelIDMessage()
	 */
	@Override
	protected Packet getProxyChannelIDMessage() {
		// Returns null, so no proxy channel identification packet is supplied.
		return null;
	}

	/**
	 * @see com.calmelio.ctm.xmlapi.XMLAPIHandler#getRegUnregForNotificationsRequest(boolean)
	 */
	@Override
	protected XMLRequest getRegUnregForNotificationsRequest(boolean bRegister) {
		RegUnregForAllNotificationsRequest request = new RegUnregForAllNotificationsRequest();
		// The same request type serves both directions, with the flag choosing register or
		// unregister, and the cookie is fixed at 0.
		request.setCookie(0);
		request.setRegister(bRegister);
		return request;
	}

	/**
	 * @see com.calmelio.ctm.xmlapi.XMLAPIHandler#getXMLAPIVersion()
	 */
	@Override
	protected String getXMLAPIVersion() {
		return "Version 1.0";
	}

	/**
	 * @see com.calmelio.ctm.xmlapi.XMLAPIHandler#getXMLMessageParser()
	 */
	@Override
	protected XmlUtils.MessageParser getXMLMessageParser() {
		return new MessageParser();
	}

	/**
	 * @see com.calmelio.ctm.xmlapi.XMLAPIHandler#getXMLRootElementName()
	 */
	@Override
	protected String getXMLRootElementName() {
		return "AETHRA_MCU_XML_API";
	}
	
}
