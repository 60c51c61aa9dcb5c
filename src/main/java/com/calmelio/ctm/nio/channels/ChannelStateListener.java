package com.calmelio.ctm.nio.channels;

/**
 * 
 * Interface for channel's object. This interface is used for cross-modules
 * signaling.
 * 
 */
public interface ChannelStateListener 
{
	/**
	 * Notifies user that channel was opened. When invoked by NIOServerSocketChannel
	 * on accepting of a new client connection, passed channel is instance of
	 * NIOSocketChannel implementation.
	 * @see NIOGenericChannel#open
	 *
	 */
	void onChannelOpened(NIOGenericChannel channel);
	
	/**
	 * Notifies user that error occured on channel. This method will not be
	 * called in case of an unexpected close of connection. In this case
	 * onChannelClosed() will be called. Also, this method will not be called on
	 * explicit call to close() method.
	 * @param error
	 *            cause of error.
	 *
	 */
	void onChannelError(NIOGenericChannel channel, Throwable error);
	
	/**
	 * 
	 * Notifies user that channel was closed. This method can be called in the
	 * following scenarios: - unexpected close of connection - explicit call to
	 * close() method.
	 * 
	 */
	void onChannelClosed(NIOGenericChannel channel);
}
