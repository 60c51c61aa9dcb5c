/*
 * Drives a non-blocking socket by queueing read and write requests as handlers and running them
 * when a selector reports the socket ready. Callers set the address, port and SelectorManager,
 * then call open to connect, or use the package-level open to take over a given SocketChannel.
 * Each request appends a Handler to a FIFO list and turns on the matching interest op when that
 * list was empty. onReadyOps finishes the connect, drives any TLS handshake, and then runs the
 * head write handler and the head read handler. The shared buffer in and the flags closing and
 * closedByPeer carry state between packet reads and close.
 */
package com.calmelio.ctm.nio.channels;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.net.ssl.SSLEngine;

public class NIOSocketChannel implements NIOChannel, SelectorListener {

	/**
	 * The log
	 */
	protected final static Logger logger = Logger.getLogger(NIOSocketChannel.class.getPackage().getName());

	private String socketAddress;
	private String localAddress;
	private int socketPort;
	private int localPort;

	private SelectorManager selector;
	private SocketChannel channel;
	private ChannelStateListener stateListener;
	private SSLHandler sslHandler;
	/**
	 * Set when the package-level open adopts a channel and on every readiness event, so getLastTS
	 * reports the last selector activity in milliseconds.
	 */
	private volatile long lastTS;

	/**
	 * FIFO queues of pending requests. Only the head handler runs per readiness event, and a
	 * handler leaves its queue only by removing itself on completion or in error.
	 */
	final LinkedList<Handler> readHandlers = new LinkedList<NIOSocketChannel.Handler>();
	final LinkedList<Handler> writeHandlers = new LinkedList<NIOSocketChannel.Handler>();
	/**
	 * Shared by every packet read and by the SSLHandler. Between calls it is in write mode, so its
	 * position is the count of buffered bytes not yet parsed.
	 */
	final ByteBuffer in = ByteBuffer.allocate(33330);

	/**
	 * Set by doRead on end of stream, even when that read still returned bytes, so a later packet
	 * parse that finds no complete packet fails instead of waiting.
	 */
	volatile boolean closedByPeer = false;

	/**
	 * Makes isOpen report false and turns a nested call to close into a no-op while close runs. It
	 * is reset at the end so the object can be opened again.
	 */
	volatile boolean closing = false;

	final public void setSocketAddress(String addr) {
		if (null == addr) {
			String err = "Socket address is null";
			logger.fine(err);
			throw new IllegalArgumentException(err);
		}

		if (0 == addr.length()) {
			String err = "Socket address is emtpy";
			logger.fine(err);
			throw new IllegalArgumentException(err);
		}

		socketAddress = addr;
	}

	final public void setSocketPort(int port) {
		// Port 0 passes the check.
		if (port < 0 || port > 65535) {
			String err = "Invalid port: " + port + " (should be between 0 and 65535)";
			logger.fine(err);
			throw new IllegalArgumentException(err);
		}

		socketPort = port;
	}

	final public void setLocalAddress(String localAddr) {
		// A null or empty address is stored as null, so open binds by port alone or not at all.
		if (null != localAddr && 0 != localAddr.length()) {
			localAddress = localAddr;
		} else {
			localAddress = null;
		}
	}

	final public void setLocalPort(int localPort) {
		if (localPort < 0 || localPort > 65535) {
			String err = "Invalid port: " + localPort + " (should be between 0 and 65535)";
			logger.fine(err);
			throw new IllegalArgumentException(err);
		}

		this.localPort = localPort;
	}

	final public void setSelectorManager(SelectorManager selector) {
		if (null == selector) {
			String err = "SelectorManager is null";
			logger.fine(err);
			throw new IllegalArgumentException(err);
		}

		this.selector = selector;
	}

	/**
	 * @see com.calmelio.ctm.nio.channels.NIOChannel#open(com.calmelio.ctm.nio.channels.ChannelStateListener)
	 */
	@Override
	public void open(ChannelStateListener lsnr) throws IOException {
		if (null == selector) {
			String err = "SelectorManager is null";
			logger.fine(err);
			throw new IllegalStateException(err);
		}

		stateListener = lsnr;

		synchronized (this) {
			if (null != channel) {
				// A connected or connecting channel makes open a no-op. Any other existing channel
				// is closed and replaced.
				if (channel.isConnected() || channel.isConnectionPending()) {
					return;
				}
				try {
					channel.close();
				} catch (IOException e) {}
			}

			channel = SocketChannel.open();

			// With a local address the socket binds to that address and port. With only a port
			// above 0 it binds to that port. Otherwise it stays unbound before the connect.
			if (null != localAddress) {
				channel.socket().bind(new InetSocketAddress(localAddress, localPort));
			} else if (localPort > 0) {
				channel.socket().bind(new InetSocketAddress(localPort));
			}

			channel.configureBlocking(false);
			// A non-blocking connect is normally still pending at this point. It is finished in
			// processConnect when the selector reports OP_CONNECT.
			channel.connect(new InetSocketAddress(socketAddress, socketPort));

			selector.register(channel, SelectionKey.OP_CONNECT, this);
		}
	}

	void open(ChannelStateListener l, SocketChannel newChannel) {
		stateListener = l;

		synchronized (this) {
			// Passing the channel already held does nothing, which also avoids registering it
			// twice.
			if (newChannel.equals(channel)) {
				return;
			}

			channel = newChannel;

			// Registered with no interest ops. Queued requests turn on OP_READ or OP_WRITE later.
			selector.register(channel, 0, this);

			lastTS = System.currentTimeMillis();
		}
	}

	/**
	 * @see com.calmelio.ctm.nio.channels.NIOChannel#requestRead(java.nio.ByteBuffer,
	 *      com.calmelio.ctm.nio.channels.ReadListener)
	 */
	@Override
	public void requestRead(final ByteBuffer dst, final ReadListener lsnr) {
		if (!isOpen()) {
			String err = "Channel is not open";
			logger.fine(err);
			throw new IllegalStateException(err);
		}

		Handler h = new Handler() {
			@Override
			public void run() {
				synchronized (dst) {
					try {
						// doRead returns true as soon as any bytes arrived, so a read completes on
						// partial data rather than waiting for dst to fill. The flip hands the
						// listener the bytes from index 0.
						if (doRead(dst)) {
							readHandlers.remove(this);

							dst.flip();

							lsnr.onReadCompleted(dst);
						}
					} catch (Throwable e) {
						// Catches Throwable, so an exception thrown by the listener also drops
						// this handler and reaches onReadError.
						error(e);
					}
				}
			}

			@Override
			public NIOListener listener() {
				return lsnr;
			}

			@Override
			public void error(Throwable e) {
				readHandlers.remove(this);

				lsnr.onReadError(dst, e);
			}
		};

		synchronized (readHandlers) {
			// The interest op is added only when the queue goes from empty to non-empty. Later
			// handlers rely on processRead reporting unfinished work so that onReadyOps keeps the
			// op on.
			if (readHandlers.isEmpty()) {
				addInterestOps(SelectionKey.OP_READ);
			}

			readHandlers.addLast(h);
		}
	}

	/**
	 * @see com.calmelio.ctm.nio.channels.NIOChannel#requestRead(com.calmelio.ctm.nio.channels.PacketParser,
	 *      com.calmelio.ctm.nio.channels.PacketReadListener)
	 */
	@Override
	public void requestRead(final PacketParser parser, final PacketReadListener lsnr) {
		if (!isOpen()) {
			String err = "Channel is not open";
			logger.fine(err);
			throw new IllegalStateException(err);
		}

		Handler h = new Handler() {
			@Override
			public void run() {
				try {
					boolean parse = false;

					// Parsing also runs when no new bytes arrived but in still holds leftovers
					// from an earlier read.
					if (doRead(in)) {
						parse = true;
					} else {
						if (in.position() > 0) {
							parse = true;
						}
					}

					if (parse) {
						in.flip();

						Packet[] packets = parser.parse(in);

						if (null != packets && packets.length > 0) {
							readHandlers.remove(this);

							lsnr.onReadCompleted(packets);

							// Bytes left after a successful parse may already form the next
							// packet, and no readiness event would fire for them, so they are
							// compacted and the next queued handler runs at once.
							if (in.hasRemaining()) {
								in.compact();

								if (!readHandlers.isEmpty()) {
									readHandlers.getFirst().run();
								}
							} else {
								in.clear();
							}
						} else {
							// No complete packet was parsed. If the peer has closed, no more bytes
							// can arrive, so the request fails.
							if (closedByPeer) {
								in.clear();

								String err = "Connection closed by the peer";
								logger.fine(err);

								error(new IOException(err));
							} else if (in.hasRemaining()) {
								// If the parser consumed part of the data, compact keeps the rest.
								// If it consumed nothing, the flip is undone: for example, with 10
								// bytes held the flip gives position 0 and limit 10, and setting
								// position 10 and limit 33330 restores the state before the flip
								// so the next read appends.
								if (in.position() > 0) {
									in.compact();
								} else {
									in.position(in.limit());
									in.limit(in.capacity());
								}
							} else {
								// The parser consumed every byte but produced no packet, so the
								// buffer is emptied.
								in.clear();
							}
						}
					}
				} catch (Throwable e) {
					error(e);
				}
			}

			@Override
			public NIOListener listener() {
				return lsnr;
			}

			@Override
			public void error(Throwable e) {
				readHandlers.remove(this);

				lsnr.onReadError(new Packet[0], e);
			}
		};

		synchronized (readHandlers) {
			if (readHandlers.isEmpty()) {
				addInterestOps(SelectionKey.OP_READ);
			}

			readHandlers.addLast(h);
		}
	}

	/**
	 * @see com.calmelio.ctm.nio.channels.NIOChannel#requestWrite(java.nio.ByteBuffer,
	 *      com.calmelio.ctm.nio.channels.WriteListener)
	 */
	@Override
	public void requestWrite(final ByteBuffer src, final WriteListener lsnr) {
		if (!isOpen()) {
			String err = "Channel is not open";
			logger.fine(err);
			throw new IllegalStateException(err);
		}

		Handler h = new Handler() {
			@Override
			public void run() {
				synchronized (src) {
					try {
						// Completes only when src has been fully written. Otherwise the handler
						// stays at the head for the next OP_WRITE.
						if (doWrite(src)) {
							writeHandlers.remove(this);

							lsnr.onWriteCompleted(src);
						}
					} catch (IOException e) {
						error(e);
					}
				}
			}

			@Override
			public NIOListener listener() {
				return lsnr;
			}

			@Override
			public void error(Throwable e) {
				writeHandlers.remove(this);

				lsnr.onWriteError(src, e);
			}
		};

		synchronized (writeHandlers) {
			if (writeHandlers.isEmpty()) {
				addInterestOps(SelectionKey.OP_WRITE);
			}

			writeHandlers.addLast(h);
		}
	}

	/**
	 * @see com.calmelio.ctm.nio.channels.NIOChannel#requestWriteAndRead(java.nio.ByteBuffer,
	 *      com.calmelio.ctm.nio.channels.PacketParser,
	 *      com.calmelio.ctm.nio.channels.WriteAndReadListener)
	 */
	@Override
	public void requestWriteAndRead(final ByteBuffer src, final PacketParser parser, final WriteAndReadListener lsnr) {
		if (!isOpen()) {
			String err = "Channel is not open";
			logger.fine(err);
			throw new IllegalStateException(err);
		}

		Handler h = new Handler() {
			@Override
			public void run() {
				boolean read = false;

				synchronized (src) {
					try {
						// Write phase. Once src is fully sent, the handler leaves the write queue
						// and a packet read is queued, whose listener forwards the result together
						// with src.
						if (doWrite(src)) {
							read = true;
							writeHandlers.remove(this);
						}
					} catch (IOException e) {
						error(e);
					}
				}

				if (read) {
					requestRead(parser, new PacketReadListener() {
						@Override
						public void onReadCompleted(Packet[] packets) {
							lsnr.onWriteAndReadCompleted(src, packets);
						}

						@Override
						public void onReadError(Packet[] packets, Throwable error) {
							lsnr.onWriteAndReadError(src, packets, error);
						}
					});
				}
			}

			@Override
			public NIOListener listener() {
				return lsnr;
			}

			@Override
			public void error(Throwable e) {
				writeHandlers.remove(this);

				// No packets exist yet when the write phase fails, so null is passed.
				lsnr.onWriteAndReadError(src, null, e);
			}
		};

		synchronized (writeHandlers) {
			if (writeHandlers.isEmpty()) {
				addInterestOps(SelectionKey.OP_WRITE);
			}

			writeHandlers.addLast(h);
		}
	}

	@Override
	public void cancelPendingRequest(NIOListener lsnr) {
		// Removes every queued handler whose listener equals lsnr from both queues, and turns off
		// an interest op whose queue becomes empty.
		synchronized (writeHandlers) {
			if (!writeHandlers.isEmpty()) {
				Iterator<Handler> it = writeHandlers.iterator();
				while (it.hasNext()) {
					if (it.next().listener().equals(lsnr)) {
						it.remove();
					}
				}

				if (writeHandlers.isEmpty()) {
					selector.removeInterestOps(channel, SelectionKey.OP_WRITE);
				}
			}
		}

		synchronized (readHandlers) {
			if (!readHandlers.isEmpty()) {
				Iterator<Handler> it = readHandlers.iterator();
				while (it.hasNext()) {
					if (it.next().listener().equals(lsnr)) {
						it.remove();
					}
				}

				if (readHandlers.isEmpty()) {
					selector.removeInterestOps(channel, SelectionKey.OP_READ);
				}
			}
		}
	}

	@Override
	public void startSSL(SSLEngine engine) throws IOException {
		if (!isOpen()) {
			String err = "Channel is not open";
			logger.fine(err);
			throw new IllegalStateException(err);
		}

		// The SSLHandler gets the same in buffer that packet reads parse.
		sslHandler = new SSLHandler(channel, engine, in);

		// Starts the handshake with no ready ops. If it reports completion at once, interest ops
		// are rebuilt from the queues.
		if (sslHandler.doHandshake(selector, 0)) {
			restoreInterestOps();
		}
	}

	public Socket getSocket() {
		synchronized (this) {
			return null != channel ? channel.socket() : null;
		}
	}

	/**
	 * @see com.calmelio.ctm.nio.channels.NIOChannel#isOpen()
	 */
	@Override
	public boolean isOpen() {
		if (closing) {
			return false;
		}

		synchronized (this) {
			return null != channel && channel.isOpen() && channel.isConnected();
		}
	}

	public long getLastTS() {
		return lastTS;
	}

	/**
	 * @see com.calmelio.ctm.nio.channels.NIOChannel#close()
	 */
	@Override
	public void close() {
		if (closing) {
			return;
		}

		closing = true;

		// Each error call removes the head handler, which is what ends this loop.
		synchronized (writeHandlers) {
			while (!writeHandlers.isEmpty()) {
				writeHandlers.getFirst().error(new IOException("Channel has been forcible closed"));
			}
		}

		synchronized (readHandlers) {
			while (!readHandlers.isEmpty()) {
				readHandlers.getFirst().error(new IOException("Channel has been forcible closed"));
			}
		}

		ChannelStateListener lsnr = null;

		synchronized (this) {
			lsnr = stateListener;

			if (null != sslHandler) {
				try {
					int retries = 0;

					// At most 10 shutdown attempts and 9 waits of up to 3 seconds each. The waits
					// end early when onReadyOps sees the SSLHandler closing and calls notify.
					while (!sslHandler.doShutdown(selector)) {
						if (++retries == 10) {
							break;
						}

						synchronized (sslHandler) {
							try {
								sslHandler.wait(3000L);
							} catch (InterruptedException e) {
								Thread.interrupted();
							}
						}
					}
				} catch (Throwable e) {}

				sslHandler = null;
			}

			if (null != channel) {
				try {
					selector.cancel(channel);
				} catch (Throwable e) {}

				try {
					channel.close();
				} catch (Throwable e) {}

				channel = null;
			}
		}

		// Flags are cleared before the state listener is told, so the object can be reopened from
		// that callback.
		closing = false;
		closedByPeer = false;

		if (null != lsnr) {
			lsnr.onChannelClosed(this);
		}
	}

	/**
	 * @see com.calmelio.ctm.nio.channels.SelectorListener#onReadyOps(int)
	 */
	@Override
	public void onReadyOps(int readyOps) {
		lastTS = System.currentTimeMillis();

		// An op is ready when its bit survives in readyOps, that is when op & ~readyOps is 0. For
		// example, with readyOps = OP_READ (1), OP_READ & ~1 is 0, so it is ready, while OP_WRITE
		// (4) & ~1 is 4, so it is not.
		int invOps = ~readyOps;

		int newOps = 0;

		if ((SelectionKey.OP_CONNECT & invOps) == 0) {
			// A failed connect has already been reported to the state listener, so nothing else
			// runs.
			if (!processConnect()) {
				return;
			}
		}

		if (null != sslHandler) {
			// During TLS shutdown, readiness events only wake the waiting close.
			if (sslHandler.isClosing()) {
				synchronized (sslHandler) {
					sslHandler.notify();
				}
				return;
			}

			boolean afterHandshake = false;

			if (sslHandler.isHandshaking()) {
				if (!processHandshake(readyOps)) {
					return;
				}

				afterHandshake = true;
			}

			if ((SelectionKey.OP_WRITE & invOps) == 0) {
				if (!processWrite()) {
					newOps |= SelectionKey.OP_WRITE;
				}
			}

			// Also reads when in already holds bytes, so buffered data is processed without
			// waiting for new socket data.
			if ((SelectionKey.OP_READ & invOps) == 0 || in.position() > 0) {
				if (!processRead()) {
					newOps |= SelectionKey.OP_READ;
				}
			}

			// If a handshake starts during normal traffic, read and write interest is removed and
			// the handshake is driven before queued requests run again.
			if (null != sslHandler && sslHandler.isHandshaking()) {
				selector.removeInterestOps(channel, SelectionKey.OP_READ | SelectionKey.OP_WRITE);

				if (!processHandshake(0)) {
					return;
				}

				afterHandshake = true;
			}

			// After a handshake, interest ops are rebuilt from the queue state rather than from
			// newOps.
			if (afterHandshake) {
				restoreInterestOps();
				return;
			}
		} else {
			if ((SelectionKey.OP_WRITE & invOps) == 0) {
				if (!processWrite()) {
					newOps |= SelectionKey.OP_WRITE;
				}
			}

			if ((SelectionKey.OP_READ & invOps) == 0) {
				if (!processRead()) {
					newOps |= SelectionKey.OP_READ;
				}
			}
		}

		// Turns interest back on for each queue whose head handler ran but whose queue is still
		// not empty.
		if (newOps != 0) {
			SocketChannel openChannel = channel;
			if (null != openChannel) {
				selector.addInterestOps(openChannel, newOps);
			}
		}
	}

	/**
	 * Returns true when at least one byte was read. The plain path drains the socket until read
	 * returns 0 or -1. End of stream with no bytes throws. End of stream after some bytes returns
	 * true and only sets closedByPeer. A full dst makes read return 0, so that case returns false.
	 */
	final boolean doRead(ByteBuffer dst) throws IOException {
		boolean ret = false;

		if (null != sslHandler) {
			ret = sslHandler.doRead(dst);

			if (sslHandler.isClosedByPeer()) {
				closedByPeer = true;

				if (!ret) {
					String err = "Connection closed by the peer";
					logger.fine(err);
					throw new IOException(err);
				}
			}
		} else {
			int tmp = 0, count = 0;
			while ((tmp = channel.read(dst)) > 0) {
				count += tmp;
			}

			if (tmp < 0) {
				closedByPeer = true;

				if (0 == count) {
					String err = "Connection closed by the peer";
					logger.fine(err);
					throw new IOException(err);
				}
			}

			ret = (count > 0);
		}

		return ret;
	}

	/**
	 * Makes a single write call and returns true only when src is empty.
	 */
	final boolean doWrite(ByteBuffer src) throws IOException {
		if (null != sslHandler) {
			return sslHandler.doWrite(src);
		}

		channel.write(src);

		return !src.hasRemaining();
	}

	/**
	 * Interest changes are skipped while a handshake runs. restoreInterestOps applies them once it
	 * ends.
	 */
	private void addInterestOps(int interestOps) {
		SocketChannel openChannel = channel;

		if (null != openChannel && (null == sslHandler || !sslHandler.isHandshaking())) {
			selector.addInterestOps(openChannel, interestOps);
		}
	}

	private void restoreInterestOps() {
		int newOps = 0;

		synchronized (writeHandlers) {
			if (!writeHandlers.isEmpty()) {
				newOps |= SelectionKey.OP_WRITE;
			}
		}

		synchronized (readHandlers) {
			if (!readHandlers.isEmpty()) {
				newOps |= SelectionKey.OP_READ;
			}
		}

		if (newOps != 0) {
			SocketChannel openChannel = channel;
			if (null != openChannel) {
				selector.addInterestOps(openChannel, newOps);
			}
		}
	}

	/**
	 * Returns true only when the connect completed. A still-pending connect is reported as an
	 * error just like an exception.
	 */
	private boolean processConnect() {
		try {
			if (channel.finishConnect()) {
				if (null != stateListener) {
					stateListener.onChannelOpened(this);
				}

				return true;
			}

			if (null != stateListener) {
				String err = "Failed to finish non-blocking connect";
				logger.fine(err);
				stateListener.onChannelError(this, new IOException(err));
			}
		} catch (Throwable e) {
			if (null != stateListener) {
				stateListener.onChannelError(this, e);
			}
		}

		return false;
	}

	/**
	 * On any handshake exception, attempts a TLS shutdown, fails every queued request with that
	 * exception, tells the state listener, and returns false.
	 */
	private boolean processHandshake(int readyOps) {
		try {
			return sslHandler.doHandshake(selector, readyOps);
		} catch (Throwable e) {
			try {
				sslHandler.doShutdown(selector);
			} catch (Throwable ee) {}

			synchronized (writeHandlers) {
				while (!writeHandlers.isEmpty()) {
					writeHandlers.getFirst().error(e);
				}
			}

			synchronized (readHandlers) {
				while (!readHandlers.isEmpty()) {
					readHandlers.getFirst().error(e);
				}
			}

			if (null != stateListener) {
				stateListener.onChannelError(this, e);
			}
		}

		return false;
	}

	/**
	 * Returns true when the read queue is empty after running its head, so onReadyOps turns
	 * OP_READ back on only while requests remain.
	 */
	private boolean processRead() {
		synchronized (readHandlers) {
			if (readHandlers.isEmpty()) {
				return true;
			}

			readHandlers.getFirst().run();

			return readHandlers.isEmpty();
		}
	}

	private boolean processWrite() {
		synchronized (writeHandlers) {
			if (writeHandlers.isEmpty()) {
				return true;
			}

			writeHandlers.getFirst().run();

			return writeHandlers.isEmpty();
		}
	}

	/**
	 * Each queued request runs its own I/O step, reports its listener for cancelPendingRequest,
	 * and must remove itself from its queue in error before notifying its listener.
	 */
	interface Handler extends Runnable {
		NIOListener listener();

		void error(Throwable e);
	}
}
