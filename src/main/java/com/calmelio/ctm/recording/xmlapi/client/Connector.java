/*
 * Connects to the recording service by filling the recorder-specific hooks of the generic
 * XMLAPIHandler. It supplies the line separator, the channel identification packet, the protocol
 * version, the root element name and the parser whose table maps message names to response and
 * notification classes.
 */
package com.calmelio.ctm.recording.xmlapi.client;

import com.calmelio.ctm.nio.channels.Packet;
import com.calmelio.ctm.nio.channels.StringPacket;
import com.calmelio.ctm.recording.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.util.XmlUtils;
import com.calmelio.ctm.xmlapi.IXMLNotificationConsumer;
import com.calmelio.ctm.xmlapi.XMLAPIHandler;
import com.calmelio.ctm.xmlapi.XMLRequest;

/***
 *  The main class of communicating to the RV Recording Service over XMLAPI
 *
 */
public class Connector extends XMLAPIHandler {

	public Connector() {
		this(null);
		setName("RecorderConnector");
	}

	public Connector(IXMLNotificationConsumer notificationConsumer) {
		super(true, notificationConsumer);
		setName("RecorderConnector");
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLAPIHandler#getLineSeparator()
	 */
	@Override
	protected String getLineSeparator() {
		// Uses CRLF, whereas the channel identification packet below ends with a bare newline.
		return "\r\n";
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLAPIHandler#getProxyChannelIDMessage()
	 */
	@Override
	protected Packet getProxyChannelIDMessage() {
		// The identifier is encoded as UTF-8; for this ASCII-only text that is one byte per
		// character.
		return new StringPacket(XMLAPIConstants.RECORDER + "\n", "UTF-8");
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLAPIHandler#getRegUnregForNotificationsRequest(boolean)
	 */
	@Override
	protected XMLRequest getRegUnregForNotificationsRequest(boolean register) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLAPIHandler#getXMLAPIVersion()
	 */
	@Override
	protected String getXMLAPIVersion() {
		return XMLAPIConstants.VERSION_1_0;
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLAPIHandler#getXMLRootElementName()
	 */
	@Override
	protected String getXMLRootElementName() {
		return XMLAPIConstants.RECORDING_XML_API;
	}

    @Override
    protected XmlUtils.MessageParser getXMLMessageParser() {
        // Creates a fresh MessageParser on each call, but every instance shares that class's
        // static name-to-class table.
        return new MessageParser();
    }

}
