/*
 * Callbacks that report the written buffer and the packets read when a write-then-read exchange
 * completes or fails.
 */
package com.calmelio.ctm.nio.channels;

import java.nio.ByteBuffer;

public interface WriteAndReadListener extends NIOListener {
	public void onWriteAndReadCompleted(ByteBuffer writeData, Packet[] readPackets);
	public void onWriteAndReadError(ByteBuffer writeData, Packet[] readPackets, Throwable error);
}
