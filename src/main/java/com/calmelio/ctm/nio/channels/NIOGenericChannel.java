package com.calmelio.ctm.nio.channels;

import java.io.IOException;

/**
 * This interface defines common operations for NIOChannels.
 * 
 */
public interface NIOGenericChannel 
{
	/**
	 * Opens channel (initiates connection).
	 */
	void open(ChannelStateListener lsnr) throws IOException;

	/**
	 * Checks if channel is open. Channel can be opened successfully asynchronously
	 * and still connection can fail later. To check it - try reading from
	 * channel.
	 */
	boolean isOpen();

	/**
	 * Closes connection.
	 */
	void close();
}
