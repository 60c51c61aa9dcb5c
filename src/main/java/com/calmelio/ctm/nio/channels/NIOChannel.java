package com.calmelio.ctm.nio.channels;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;

/**
 * This interface defines communication mechanism for NIO streams.
 * 
 */
public interface NIOChannel extends NIOGenericChannel 
{
	/**
	 * Enables SSL on channel - data communication will go through secure
	 * channel.
	 * @param sslEngine
	 *            SSLEngine instance. It is not necessary to invoke beginHandshake() method
	 *            on engine instance prior to passing it to NIOChannel - handshake will be
	 *            initiated automatically.
	 * @see SSLEngine#beginHandshake()
	 */
	void startSSL(SSLEngine sslEngine) throws IOException;


	/**
	 * Reads data in raw format. This method returns raw bytes read from
	 * channel. In order to get application specific data from received bytes
	 * see requestRead(PacketParser, PacketReadListener) method.
	 */
	void requestRead(ByteBuffer data, ReadListener listener);

	/**
	 * Reads data and parses as complete packet. This method parses bytes read
	 * from channel into application specific packets using protocol-specific
	 * implementation of PacketParser interface.
	 * @see PacketParser
	 */
	void requestRead(PacketParser parser, PacketReadListener listener);

	/**
	 * Writes data asynchronously using underlying multiplexing mechanism.
	 */
	void requestWrite(ByteBuffer data, WriteListener stateListener);

	/**
	 * Writes data and tries to read response. Since data is written
	 * asynchronously under the hood, response reading will commence right after
	 * writing completes. So basically this method acts as requestWrite().
	 * requestRead().
	 */
	void requestWriteAndRead(ByteBuffer outData, PacketParser parser, WriteAndReadListener listener);

	/**
	 * Cancels pending request read or write.
	 * lsnr instance must be the same instance as passed as listener of previous requestRead or requestWrite methods.
	 */
	void cancelPendingRequest(NIOListener lsnr);
}
