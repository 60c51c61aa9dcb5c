/*
 * Splits a byte stream into UTF-8 StringPackets, one per line ending in '\n', with the '\n' and a
 * '\r' right before it left out; an unterminated tail is rewound for the next call.
 */
package com.calmelio.ctm.nio.helpers;

import com.calmelio.ctm.nio.channels.AbstractPacketParser;
import com.calmelio.ctm.nio.channels.Packet;
import com.calmelio.ctm.nio.channels.StringPacket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SimpleStreamParser extends AbstractPacketParser
{
		
	@Override
	protected Packet[] doParse(ByteBuffer data) throws IOException
	{
		ArrayList<Packet> packets = new ArrayList<Packet>(1);
		if (null != data)
		{
			int nStart = data.position();
			byte previous = 0;
			while (data.hasRemaining())
			{				
				byte current = data.get();
				if ( '\r' == current)
				{
					previous = current;
					continue;
				}
				else if ( '\n' == current)
				{
					// For example, with 'ab\r\n' read from position 0, '\n' leaves the position at
					// 4 and previous is '\r', so nEnd is 2.
					int nEnd = (0 == previous) ? data.position()-1 : data.position()-2;
					packets.add( new StringPacket( data, nStart, nEnd, "UTF-8" ) );
					nStart = data.position();			
					previous = 0;
				}
				else
				{
					previous = 0;
				}
			}
			
			if (nStart != data.position())
				data.position(nStart);
			
		}
		return packets.toArray(new Packet[0]);
	}
}
