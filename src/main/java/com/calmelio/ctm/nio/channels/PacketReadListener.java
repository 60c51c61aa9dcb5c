/*
 * Receives parsed packets after a read, or the packets together with the error when it fails.
 */
package com.calmelio.ctm.nio.channels;

public interface PacketReadListener extends NIOListener {
	void onReadCompleted(Packet[] packets);

	void onReadError(Packet[] packets, Throwable e);
}
