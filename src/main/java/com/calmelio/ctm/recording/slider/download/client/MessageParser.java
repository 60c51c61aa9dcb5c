/*
 * Turns each raw chunk the client Connector receives into a DownloadResponse and queues it in the
 * inherited parsedMessages list. The SAX callbacks and error hooks are empty because replies are
 * binary, not XML.
 */
package com.calmelio.ctm.recording.slider.download.client;

import com.calmelio.ctm.recording.slider.download.DownloadResponse;
import com.calmelio.ctm.util.XmlUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public final class MessageParser extends XmlUtils.MessageParser
{
	@Override
	public void characters(char[] ch, int start, int length) { /* noop */ }

	@Override
	public void endElement(String uri, String name, String qName) { /* noop */ }
	
	@Override
	public void error(SAXParseException e) { /* noop */ }

	@Override
	public void fatalError(SAXParseException e) { /* noop */ }

	@Override
	public void startElement(String uri, String name, String elem, Attributes attributes) { /* noop */ }

	@Override
	public void warning(SAXParseException e) { /* noop */ }

	@Override
	protected Class<? extends XmlUtils.Message> getMessageClass(XmlUtils.MessageType type, String sName)
	{
		// No XML message names are mapped here, so parse is the only way messages enter the queue.
		return null;
	}

	void parse(final byte[] data)
	{
		parsedMessages.addLast(new DownloadResponse(data));
	}
}
