package com.calmelio.ctm.nio.channels;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Providing mechanism for accepting asynchronous incoming connections.
 * 
 */
public class NIOServerSocketChannel implements NIOGenericChannel, SelectorListener 
{
	/* -------------------------------------------------------------------------- */
	/* -- D A T A M E M B E R S - */
	/* -------------------------------------------------------------------------- */

	protected static final Logger logger = Logger.getLogger(NIOServerSocketChannel.class.getPackage().getName());

	/**
	 * When null, open() binds to InetAddress.getLocalHost(), not to all interfaces.
	 */
	private String address;

	private int port;

	private SelectorManager selector;

	private ServerSocketChannel channel;

	private ChannelStateListener stateListener;

	/* -------------------------------------------------------------------------- */
	/* -- G E T T E R S A N D S E T T E R S - */
	/* -------------------------------------------------------------------------- */

	public final void setAddress(String addr) 
	{
		// Null is allowed and selects the local host address. An empty string is rejected.
		if (null != addr && 0 == addr.length()) 
		{
			String err = "Socket address is emtpy";
			logger.fine(err);
			throw new IllegalArgumentException(err);
		}
		this.address = addr;
	}

	public final void setPort(int port) 
	{
		// Port 0 lets the system choose a port, which can be read through getSocket().
		if (port < 0 || port > 65535) 
		{
			String err = "Invalid port: " + port + " (should be between 0 and 65535)";
			logger.fine(err);
			throw new IllegalArgumentException(err);
		}
		this.port = port;
	}

	public final void setSelectorManager(SelectorManager mgr) 
	{
		if (null == mgr) 
		{
			String err = "SelectorManager is null";
			logger.fine(err);
			throw new IllegalArgumentException(err);
		}
		this.selector = mgr;
	}

	/* -------------------------------------------------------------------------- */
	/* -- N I O G E N E R I C C H A N N E L I M P L E M E N T A T I O N - */
	/* -------------------------------------------------------------------------- */

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void open(ChannelStateListener listener) throws IOException 
	{
		// The listener is replaced even when the channel is already open.
		this.stateListener = listener;

		synchronized (this) 
		{
			if (isOpen()) 
			{
				return;
			}

			// A channel that exists but is not open and bound is closed first, which reports
			// onChannelClosed to the new listener.
			if (null != channel) 
			{
				close();
			}

			channel = ServerSocketChannel.open();
			// Non-blocking mode is required for selector registration and makes accept() return
			// null when nothing is pending.
			channel.configureBlocking(false);

			// use a provided address
			if (null != address) 
			{
				channel.socket().bind(new InetSocketAddress(address, port));

				logger.fine("Opened server socket on " + address + ":" + port);
			} 
			else 
			{
				// by default binds to local address
				InetAddress local = InetAddress.getLocalHost();
				channel.socket().bind(new InetSocketAddress(local, port));

				logger.fine("Opened server socket on "
						+ local.getHostAddress() + ":" + port);
			}

			// The selector thread calls back onReadyOps on this object.
			selector.register(channel, SelectionKey.OP_ACCEPT, this);
		}
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public boolean isOpen() 
	{
		synchronized (this) 
		{
			return (null != channel && channel.isOpen() && channel.socket()
					.isBound());
		}
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void close() 
	{
		synchronized (this) 
		{
			if (null != channel) 
			{
				// The key is cancelled before the close. cancel never throws, because the manager
				// logs its errors instead.
				selector.cancel(channel);
				try 
				{
					channel.close();
				} 
				catch (IOException e) // eat exception.
				{
				}
				channel = null;

				if (null != stateListener) 
				{
					// The listener is called while the lock on this object is held.
					stateListener.onChannelClosed(this);
				}
			}
		}
	}

	/* -------------------------------------------------------------------------- */
	/* -- S E L E C T O R L I S T E N E R I N T E R F A C E I M P L E M E N T A T I O N - */
	/* -------------------------------------------------------------------------- */

	public void onReadyOps(int ops) 
	{
		// The condition holds only when the OP_ACCEPT bit is present in ops.
		if ((SelectionKey.OP_ACCEPT & ~ops) == 0) 
		{
			processAccept();
			// Accept interest is restored because the selector manager cleared it before
			// dispatching. The field is read once because close() may null it from another thread.
			ServerSocketChannel openedChannel = channel;
			if (null != openedChannel) 
			{
				selector.addInterestOps(openedChannel, SelectionKey.OP_ACCEPT);
			}
		}
	}

	/* -------------------------------------------------------------------------- */
	/* -- P U B L I C U T I L I T Y M E T H O D S - */
	/* -------------------------------------------------------------------------- */

	public ServerSocket getSocket() 
	{
		synchronized (this) 
		{
			if (null != channel) 
			{
				return channel.socket();
			}
			else
			{
				return null;
			}
		}
	}

	/* -------------------------------------------------------------------------- */
	/* -- P R I V A T E U T I L I T Y M E T H O D S - */
	/* -------------------------------------------------------------------------- */

	private void processAccept() 
	{
		// Drains all pending connections for one readiness event. The loop stops when accept()
		// returns null or fails, or the channel is closed.
		while (true) 
		{
			ServerSocketChannel serverSocket = channel;
			if (serverSocket == null) 
			{
				break;
			}

			SocketChannel socket = null;
			try 
			{
				socket = serverSocket.accept();
				if (socket != null) 
				{
					socket.configureBlocking(false);

					NIOSocketChannel socketChannel = new NIOSocketChannel();
					socketChannel.setSelectorManager(selector);
					// Accepted sockets share this server's selector manager and state listener.
					socketChannel.open(this.stateListener, socket);
					stateListener.onChannelOpened(socketChannel);
				} 
				else 
				{
					// no more incoming connections
					break;
				}
			} 
			catch (Throwable e) 
			{
				// A failure is reported through onChannelError. A failed accept ends the loop;
				// otherwise the socket is closed and the loop goes on with the next connection.
				String err = "Failed to accept incoming connection";
				logger.log(Level.FINE, err, e);
				if (null != stateListener) 
				{
					stateListener.onChannelError(this, e);
				}
				if (null == socket) 
				{
					break;
				}
				try 
				{
					socket.close();
				} 
				catch (IOException ce) // eat exception.
				{
				}
			}
		}
	}
}
