/*
 * Splits a stream of concatenated XML documents into packets, each running from the end of the
 * previous packet through the close of one top-level element, found by tracking its name and
 * nesting depth. With a stream tag, that tag's opening and closing become StreamHeader and
 * StreamFooter packets, so the outer stream element does not hold back inner messages; unfinished
 * bytes are rewound for the next call.
 */
package com.calmelio.ctm.nio.helpers;

import com.calmelio.ctm.nio.channels.AbstractPacketParser;
import com.calmelio.ctm.nio.channels.BytePacket;
import com.calmelio.ctm.nio.channels.Packet;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DynamicXMLStreamParser extends AbstractPacketParser
{
	/**
	 * Carries the configured tag name, not a name parsed from the bytes.
	 */
	public static class StreamHeader extends BytePacket
	{
		private String name;
		
		public StreamHeader(ByteBuffer data, int startPosition, int limitPosition, byte[] streamTag)
		{
			super(data, startPosition, limitPosition);
			
			try {
				name = new String(streamTag, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		
		public String getName()
		{
			return name;
		}
	}
	
	public static class StreamFooter extends BytePacket
	{
		private String name;
		
		public StreamFooter(ByteBuffer data, int startPosition, int limitPosition, byte[] streamTag)
		{
			super(data, startPosition, limitPosition);
			try {
				name = new String(streamTag, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		
		public String getName()
		{
			return name;
		}
	}
	
	/**
	 * Null turns off StreamHeader and StreamFooter detection.
	 */
	private final byte[] streamHeaderTag;
	
	public DynamicXMLStreamParser()
	{
		streamHeaderTag = null;
	}
	
	public DynamicXMLStreamParser(String streamTag)
	{
		try {
			streamHeaderTag = streamTag.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	protected Packet[] doParse(ByteBuffer data)
	{
		ArrayList<Packet> packets = new ArrayList<Packet>();
		if (null != data)
		{
			// previous holds the prior byte only if it was consumed alone; root gathers the
			// top-level name while bytesCounter is above zero; rootCounter is the open-element
			// depth.
			byte previous = 0;
			byte[] root = null;
			int bytesCounter = 0;
			int rootCounter = 0;
			int nStart = data.position();				
			while (data.hasRemaining())
			{
				byte current = data.get();
				int nPos = data.position();					
				if (previous == '<')
				{
					if (current == '?' )
					{
						if (null != root)
						{
							int nEnd = nPos - 2;
							packets.add( new BytePacket( data, nStart, nEnd ) );
							nStart = nEnd;						
							root = null;
						}
					}
					else if (current == '!' )
					{
						//ignore
					}
					else if (current != '/' )
					{
						//it is normal tag
						
						if (null == root)
						{
							// The first open tag after a boundary starts a root; later tags,
							// whatever their name, only deepen the count.
							rootCounter = 1;
							bytesCounter = 0; //start counting from scratch
							root = new byte[32]; //expect short names
							root[bytesCounter++] = current;
						}
						else
						{
							rootCounter++;
						}
					}
					else if (null != root)
					{						
						//Detects </ root
						boolean closed = compareBytes(root, data, false);
						// compareBytes consumes through '>'; only an end tag named exactly as the
						// root at depth one ends the packet, and any other end tag lowers the
						// depth.
						if (closed && rootCounter <= 1)
						{
							int nEnd = data.position();
							packets.add( new BytePacket( data, nStart, nEnd ) );
							nStart = nEnd;
							root = null;
						}
						else
						{
							rootCounter--;
						}
					}
					else if (null != streamHeaderTag && compareBytes(streamHeaderTag, data, false))
					{		
						//it is special case </ stream>
						int nEnd = data.position();
						//create special packet
						packets.add( new StreamFooter( data, nStart, nEnd, streamHeaderTag) );
						nStart = nEnd;
					}
					else
					{
						//by default do not do anything
						int nEnd = nPos + 2;
						if (nEnd > data.position() && nEnd <= data.limit())
						{
							data.position(nEnd);
						}
					}
				} //if previous is <
				else if (previous == '/')
				{
					// For example, '<ping/>' becomes a packet that ends after '>' when depth is
					// one.
					if (current == '>' && null != root)
					{
						if (rootCounter > 1)
						{
							rootCounter--;
						}
						else
						{
							packets.add( new BytePacket( data, nStart, nPos ) );
							nStart = nPos;
							root = null;
						}
					}
				}
				else if (bytesCounter > 0)
				{
					if (null != root)
					{
						// The buffer is trimmed to the exact name so that compareBytes can match
						// it by length.
						if (current == '>' || (current == '/') || isWhiteSpace(current))
						{
							if (root.length > bytesCounter)
							{
								byte[] temp = new byte[bytesCounter];
								System.arraycopy(root, 0, temp, 0, bytesCounter);
								root = temp;
							}
							
							bytesCounter = 0;
						}
						else
						{
							if (root.length == bytesCounter)
							{
								byte[] temp = new byte[bytesCounter + 16]; //Increase 
								System.arraycopy(root, 0, temp, 0, bytesCounter);
								root = temp;
							}
							
							root[bytesCounter++] = current;
						}
					}
				}	
				else if (null != streamHeaderTag && current == '<')
				{	
					// A true result means the tag name is exactly the stream tag, followed by
					// whitespace or '>', and has been read through its '>'.
					boolean triggerPacket = compareBytes(streamHeaderTag, data, true);
					if (triggerPacket)
					{								
						// An unfinished element is emitted up to the '<' so the header forms its
						// own packet.
						if (null != root)
						{
							int nEnd = nPos - 1;
							packets.add( new BytePacket( data, nStart, nEnd ) );
							nStart = nEnd;
							root = null;
						}
						
						int nEnd = data.position();
						//create special packet
						packets.add( new StreamHeader( data, nStart, nEnd, streamHeaderTag) );
						nStart = nEnd;
					}
					else
					{
						// Not a stream tag, so rewind to just after '<' and scan the tag normally.
						data.position(nPos);
					}
				}																
				// If a read-ahead moved the position, this byte no longer precedes the next one.
				previous = data.position() == nPos ? current : 0;
			}
			// The counters are local, so the next call rescans any partial element from nStart.
			if (null != root || nStart != data.position())
				data.position(nStart);
		}
		return packets.toArray(new Packet[0]);
	}
	
	/**
	 * Reads up to and including '>', returning false if the buffer runs out first, and any
	 * mismatch within the name's length is final. Without checkBegin only whitespace may follow
	 * the name; with it, a mismatch returns false at once, as does a non-whitespace byte right
	 * after the name.
	 */
	private boolean compareBytes(byte[] bytes, ByteBuffer data, boolean checkBegin)
	{
		int nCounter = 0;
		boolean matches = false;
		while (data.hasRemaining())
		{
			byte current = data.get();
			if (nCounter < bytes.length)
			{
				if (matches || 0 == nCounter)
				{
					matches = current == bytes[nCounter];
				}
			}
			
			if (current == '>')
			{
				return matches;
			}
			
			nCounter++ ;
			
			if (nCounter > bytes.length)
			{
				if (isWhiteSpace(current) || !matches)
				{
					continue;
				}
				
				if (!checkBegin)
				{
					matches = false;
					continue;
				}
				
				if (nCounter != bytes.length + 1)
				{
					continue;
				}
				
				return false;
			}
			else
			{
				if (!checkBegin)
				{
					continue;
				}
				
				if (matches)
				{
					continue;
				}
				
				return false;						
			}
		}
		return false;		
	}
	
	private boolean isWhiteSpace(byte current)
	{
		return current == ' ' || current == '\t' || current == '\n' || current == '\r'|| current == '\f';
	}
}
