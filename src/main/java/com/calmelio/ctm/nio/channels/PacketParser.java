/*
 * Turns the bytes in a buffer into an array of packets, reporting failures as IOException.
 */
package com.calmelio.ctm.nio.channels;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface PacketParser {
	Packet[] parse(ByteBuffer buf) throws IOException;
}
