/*
 * Splits a byte stream into messages whose root element has the configured name, each running from
 * '<root>' (or a '<?xml' declaration before it) through '</root>'. A new root start or declaration
 * while a message is open ends that message there, and a trailing partial message is rewound for
 * the next call.
 */
package com.calmelio.ctm.nio.helpers;

import com.calmelio.ctm.nio.channels.AbstractPacketParser;
import com.calmelio.ctm.nio.channels.BytePacket;
import com.calmelio.ctm.nio.channels.Packet;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class XMLStreamParser extends AbstractPacketParser
{
	private String m_sRootTag;
	private byte[] xml;
	private byte[] root;
	
	public XMLStreamParser()
	{		
	}
	
	public XMLStreamParser(String sRootTagName)
	{
		setRootTag(sRootTagName);
	}
	
	public String getRootTag()
	{
		return m_sRootTag;
	}
	
	/**
	 * The root bytes are set only here, so the no-arg constructor needs this call before parsing.
	 */
	public void setRootTag(String sName)
	{
		m_sRootTag = sName;
		try {
			xml = "xml".getBytes("UTF-8");
			root = sName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Unexpected error", e);
		}
	}
	
	@Override
	protected Packet[] doParse(ByteBuffer data)
	{
		ArrayList<Packet> packets = new ArrayList<Packet>();
		if (null != data)
		{
			boolean headerParsed = false;
			boolean previousMsgStarted = false;
			int nStart = data.position();
						
			while (data.hasRemaining())
			{				
				byte b = data.get();
				// The byte after '<' must already be buffered, or else scanning stops.
				if (!data.hasRemaining())
				{
					break;
				}
				
				if (b != '<')
				{
					continue;
				}
				
				b = data.get();
				
				int nPos = data.position();
				
				//Detect header
				if (b == '?')
				{
					boolean isHeader = compareBytes(xml, data, nPos, false);
					if (isHeader)
					{
						headerParsed = true;
						if (previousMsgStarted)
						{
							packets.add( new BytePacket( data, nStart, nPos - 2 ) );
							previousMsgStarted = false;
						}
						nStart = nPos - 2;
					}
					
					continue;
				}
				
				//Detect CLOSING root
				if (b == '/')
				{
					if (previousMsgStarted)
					{						
						//Detects </ root
						boolean isRoot = compareBytes(root, data, nPos, true);
						if (isRoot)
						{
							int nEnd = data.position();
							packets.add( new BytePacket( data, nStart, data.position() ) );
							nStart = nEnd;
							previousMsgStarted = false;
						}
					}
					else
					{
						nPos += 2;
						if (nPos <= data.limit())
						{
							data.position(nPos);
						}
					}
					
					continue; //ignore.
				}
				
				// The name must be followed directly by '>', so a start tag with attributes does
				// not match; for example, '<msg>' opens a message when the root is 'msg'.
				boolean isRoot = compareBytes(root, data, nPos - 1, true);
				if (isRoot)
				{					
					if (previousMsgStarted)
					{
						packets.add( new BytePacket( data, nStart, nPos - 2 ) );
					}
					else
					{
						previousMsgStarted = true;
					}
					
					// After a declaration, nStart already points at its '<?', so the message keeps
					// it.
					if (headerParsed)
					{
						headerParsed = false;
					}
					else
					{
						nStart = nPos - 2;
					}
				}
			}
			
			if (previousMsgStarted || nStart != data.position() )
				data.position(nStart);
		}
		return packets.toArray(new Packet[0]);
	}
	
	/**
	 * Needs at least one byte buffered past the name, else returns false without moving. On a
	 * match it moves past the name, or with bCheckForClose checks that the next byte is '>' and
	 * moves past that byte; on a mismatch it moves past the mismatched byte.
	 */
	private boolean compareBytes(byte[] bytes, ByteBuffer data, int pos, boolean bCheckForClose)
	{
		boolean bRet = false;
		
		int i = 0;
		int nEnd = pos + bytes.length; 
		if (nEnd < data.limit())
		{
			for (; i < bytes.length; i++)
			{			
				if (bytes[i] != data.get(pos++))
					break;
			}
								
			if (i == bytes.length)
			{				
				bRet = !bCheckForClose;
				if (!bRet)
				{
					bRet = (data.get(nEnd++) == '>');
				}
				data.position(nEnd);				
			}
			else
			{
				data.position(pos + ( (i > 0) ? 0 : 1) );
			}
		}
		return bRet;
	}
}
