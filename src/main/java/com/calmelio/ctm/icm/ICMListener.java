/*
 * A connector variant that passes false for connection initiation and sets its local port to 3336
 * during construction.
 */
package com.calmelio.ctm.icm;

import com.calmelio.ctm.xmlapi.IXMLNotificationConsumer;

public class ICMListener extends ICMConnector
{
	public ICMListener()
	{
		this((IXMLNotificationConsumer)null);
	}
	
	public ICMListener(IXMLNotificationConsumer notificationConsumer)
	{
		super(false,notificationConsumer);
		setLocalPort(3336);
	}
	
	public void setLocalPort(int iPort)
	{
		// Accepts 0 through 65535; anything else throws before m_iLocalPort changes.
		if (iPort < 0 || iPort > 65535) {
			throw new IllegalArgumentException("Invalid port: "+iPort);
		}
		m_iLocalPort = iPort;
	}
}
