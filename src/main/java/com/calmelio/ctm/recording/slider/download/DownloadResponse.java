/*
 * Decodes a binary slide download reply into an XML API response, so the handler can queue it like
 * any other message. The constructor sets the name and type through the superclass and then reads
 * a 6-byte header. The mutator overrides and element callbacks do nothing, so nothing can change
 * the parsed state afterwards.
 */
package com.calmelio.ctm.recording.slider.download;

import com.calmelio.ctm.util.XmlUtils;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;

public final class DownloadResponse extends XMLResponse
{
	/**
	 * Holds a 4-byte request ID and a 2-byte result code, read big-endian as ByteBuffer does by
	 * default.
	 */
	private static final int HEADER_LENGTH = 6;

	public DownloadResponse(byte[] data)
	{
		super.setMessageName(DownloadResponse.class.getName());
		super.setMessageType(XmlUtils.MessageType.Response);

		parseResponseData(data);
	}
	
	protected void addResponsePart(final XMLResponse responsePart) { /* noop */ }
	
	protected void setComplete(final boolean bComplete) { /* noop */ }
	
	@Override protected void setMessage(final byte[] message) { /* noop */ }
	
	@Override protected void setMessageName(final String sName) { /* noop */ }
	
	@Override protected void setMessageType(final XmlUtils.MessageType type) { /* noop */ }

	public void endElement(final String uri, final LinkedList<String> parents) { /* noop */ }

	@Override
	public void processElement(final String name, final String value, final LinkedList<String> parents) { /* noop */ }

	@Override
	public void startElement(final String uri, final LinkedList<String> parents) { /* noop */ }
	
	@Override
	public String toString()
	{
		return getMessageName() + ": " + getReturnValue();
	}
	
	public String toString(String encoding) throws UnsupportedEncodingException
	{
		return new String(this.toString().getBytes(), encoding);
	}

	/** Reads the request ID and result code header; on OK the remaining bytes are the slide. */
	private void parseResponseData(final byte[] data)
	{
		final ByteBuffer buf;
		try
		{
			// If the input is shorter than 6 bytes, wrap throws and the object keeps no request ID
			// or return value.
			buf = ByteBuffer.wrap(data, 0, HEADER_LENGTH);
		}
		catch (final IndexOutOfBoundsException e)
		{
			return;
		}
		
		m_iRequestID = buf.getInt();
		// Example: header bytes 00 00 00 07 00 00 give request ID 7 and code 0, which is OK. Codes
		// that are not in the enum become UNKNOWN.
		DownloadResultCodes code = DownloadResultCodes.lookupCode(buf.getShort());
		m_sReturnValue = code.toString();
		if (code == DownloadResultCodes.OK)
		{
			// Only an OK reply carries a payload, and everything after the header is the slide.
			byte[] slide = Arrays.copyOfRange(data, HEADER_LENGTH, data.length);
			super.setMessage(slide);
		}
	}
}
