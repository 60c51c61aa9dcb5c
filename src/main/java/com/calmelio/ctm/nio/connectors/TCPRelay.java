package com.calmelio.ctm.nio.connectors;

import com.calmelio.ctm.nio.channels.BytePacket;
import com.calmelio.ctm.nio.channels.Packet;
import com.calmelio.ctm.nio.channels.PacketParser;

import java.net.InetAddress;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLContext;

/**
 * Simple Reflector:
 * Any packet that is received from one endpoint is sent to all other endpoints except for the one that sent the packet.
 * Uses the BytePacket.
 */
public class TCPRelay extends TCPListener implements ITCPConnectorSink
{
	/**
	 * Every accepted channel, whatever its ID, reports to this relay, so all traffic reaches one
	 * onPacketReceived.
	 */
	@Override
	protected final ITCPConnectorSink getTCPConnectorSink(String sID)
	{
		return this;
	}

	@Override
	public void onChannelConnected(ITCPConnectorSrc channel)
	{
	}

	@Override
	public void onChannelDisconnected(ITCPConnectorSrc channel)
	{
	}

	@Override
	public void onPacketReceived(ITCPConnectorSrc channel, Packet packet)
	{
		for (ITCPConnectorSrc itr : channels())
		{
			// Skipping the sender keeps a packet from being echoed back to it; with only one
			// channel connected nothing is sent.
			if (!itr.equals(channel))
			{
				itr.send(packet);
			}
		}
	}

	@Override
	protected SSLContext getSSLContext()
	{
		//if null no SSL
		return null;
	}

	@Override
	protected TCPAccess checkAccess(InetAddress address)
	{
		//every address is accepted
		return TCPAccess.ALLOWED;
	}

	@Override
	public PacketParser createPacketParser()
	{
		return new PacketParser()
		{
			@Override
			public Packet[] parse(ByteBuffer data)
			{
				//the whole available content becomes one packet
				if (null != data)
				{
					int nStart = data.position();
					int nEnd = data.limit();
					if (nEnd > nStart)
					{
						Packet packet = new BytePacket(data, nStart, nEnd);
						// Moving position to limit marks every byte consumed; a null or empty
						// buffer yields null, not an empty array.
						data.position(nEnd);
						return new Packet[] {packet};
					}
				}

				return null;
			}
		};
	}
}
