package com.calmelio.ctm.nio.helpers;

import com.calmelio.ctm.nio.channels.AbstractPacketParser;
import com.calmelio.ctm.nio.channels.ByteOnlyPacket;
import com.calmelio.ctm.nio.channels.Packet;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ByteStreamParser extends AbstractPacketParser
{
	private final int m_nHeaderSize;
	
	public ByteStreamParser() {
		m_nHeaderSize = 4;
	}
	
	public ByteStreamParser(int headerSize) {
		m_nHeaderSize = headerSize;
	}
		
	@Override
	protected Packet[] doParse(ByteBuffer data)
	{
		ArrayList<Packet> packets = new ArrayList<Packet>();
		if (null != data)
		{
			int nStart = data.position();
			while (true)
			{
				byte[] headerBytes = new byte[m_nHeaderSize];
				
				int headerCounter = 0;
				while (data.hasRemaining() && headerCounter < m_nHeaderSize)
				{
					headerBytes[headerCounter++] = data.get();
				}
				
				int packetLength = getPacketLength(headerBytes);
				
				// A partial header, a negative length, or a body not fully buffered stops parsing
				// and the header is re-read on the next call.
				if ( (headerCounter == m_nHeaderSize) && (packetLength >= 0) && (packetLength <= data.remaining()) )
				{
					// e.g. nStart 0, header 4, length 16: body spans 4 to 20.
					int nEnd = nStart + m_nHeaderSize + packetLength;
					packets.add( new ByteOnlyPacket( data , nStart + m_nHeaderSize, nEnd) );
					nStart = nEnd;
					data.position(nStart);
					
					//loop while have additional data in the buffer
					if (nStart < data.limit())
						continue;
				}
				
				if (nStart != data.position())
					data.position(nStart);
	
				break;
			}
		}
		return packets.toArray(new Packet[0]);
	}
	
	/**
	 * Reads the header as a big-endian int, e.g. 00 00 01 00 gives 256; any header size other than
	 * 4 gives 0, an empty body.
	 */
	protected int getPacketLength(byte[] headerBytes)
	{
		if (headerBytes.length != 4) return 0;
		
		ByteBuffer wrapper = ByteBuffer.wrap(headerBytes);
		return wrapper.getInt();
	}

}
