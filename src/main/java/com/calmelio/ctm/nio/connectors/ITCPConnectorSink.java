/*
 * Callbacks for a TCP connection being made, lost, or delivering a parsed packet, plus a factory
 * for the parser used on incoming data.
 */
package com.calmelio.ctm.nio.connectors;

import com.calmelio.ctm.nio.channels.Packet;
import com.calmelio.ctm.nio.channels.PacketParser;

public interface ITCPConnectorSink {
	public void onChannelConnected(ITCPConnectorSrc src);
	public PacketParser createPacketParser();
	public void onPacketReceived(ITCPConnectorSrc src, Packet packet);
	public void onChannelDisconnected(ITCPConnectorSrc src);
}
