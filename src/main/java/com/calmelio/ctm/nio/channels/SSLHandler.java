package com.calmelio.ctm.nio.channels;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * A wrapper for an SSLEngine that takes care of wrapping and unwrapping messages. used by NIOSocketChannel code.
 */
final class SSLHandler {
	private SocketChannel channel;
	private SSLEngine engine;
	private ByteBuffer encryptedOut;
	private ByteBuffer encryptedIn;
	private ByteBuffer plainOut;
	private ByteBuffer plainIn;
	private volatile boolean handshaking;
	private volatile boolean closing;
	/**
	 * Set when the peer closed the connection; cleared by {@link #doShutdown(SelectorManager)}
	 */
	private volatile boolean closedByPeer = false;

	private volatile SSLEngineResult.Status status;

	/**
	 * Encrypted buffers are sized to the session's packet size. encryptedOut starts with position
	 * at limit, so it reads as empty. plainOut has no capacity, so wraps here only carry handshake
	 * or close data.
	 */
	SSLHandler(SocketChannel channel, SSLEngine engine, ByteBuffer in) throws SSLException {
		this.channel = channel;
		this.engine = engine;
		SSLSession session = engine.getSession();
		int createLen = session.getPacketBufferSize();
		this.encryptedIn = ByteBuffer.allocate(createLen);
		this.encryptedOut = ByteBuffer.allocate(createLen);
		this.encryptedOut.position(encryptedOut.limit());
		this.plainIn = in;
		this.plainOut = ByteBuffer.allocate(0);
		engine.beginHandshake();
		handshaking = true;
	}

	/*
	 * make sure that all neccessary reads are from the channel
	 * are done before returning control to the user app
	 */
	final boolean doHandshake(SelectorManager selector, int readyOps) throws IOException {
		boolean wait = false;

		while (handshaking) {
			switch (engine.getHandshakeStatus()) {
			case NEED_UNWRAP:

				// Reads only when the selector reported the channel readable.
				wait = ((readyOps & SelectionKey.OP_READ) == 0);

				if (!wait) {
					// need to read and unwrap, then repeat the loop
					status = Status.BUFFER_UNDERFLOW;
					doRead(plainIn);
					// if we end up with BUFFER_UNDERFLOW (encryptedIn is not enough)
					// then we need to read more
					wait = (status == Status.BUFFER_UNDERFLOW);
				}

				if (wait) {
					selector.addInterestOps(channel, SelectionKey.OP_READ);
				}
				break;

			case NEED_WRAP:

				wait = ((readyOps & SelectionKey.OP_WRITE) == 0);

				if (!wait) {
					// A new record is wrapped only after the previous one was fully written, so
					// unsent bytes are never overwritten.
					if (!encryptedOut.hasRemaining()) {
						// need to wrap and write, then repeat the loop on success
						encryptedOut.clear();
						engine.wrap(plainOut, encryptedOut).getStatus();
						encryptedOut.flip();
					}

					wait = (!writeChannel());
				}

				if (wait) {
					selector.addInterestOps(channel, SelectionKey.OP_WRITE);
				}
				break;

			case FINISHED:
			case NOT_HANDSHAKING:
				handshaking = false;
				break;

			// We need to run the delegated task(s)
			case NEED_TASK:
				Runnable task;
				while ((task = engine.getDelegatedTask()) != null) {
					Thread t = new Thread(task, "SSL handshake delegated task");
					t.setDaemon(true);
					t.start();
				}

				break;

			default:
				handshaking = false;
				break;
			} // end switch

			if (wait) {
				break;
			}
		} // while(handshaking)

		return !handshaking;
	}

	final boolean doRead(ByteBuffer dst) throws IOException {

		// check if engine was closed outside NIOSocketChannel
		if (engine.isInboundDone()) {
			// force application know that this socket is now closed
			throw new IOException("Inbound is closed");
		}

		// first read encrypted stuff from the channel into the internal buffer
		// if it's anything there, we continue processing.
		if (readChannel()) {

			// buffer is ready for processing, flip it
			encryptedIn.flip();

			int origPos = dst.position();

			SSLEngineResult r = null;

			// Keeps unwrapping while the engine consumes handshake records without producing data
			// and still needs input.
			if (handshaking) {
				do {
					r = engine.unwrap(encryptedIn, dst);
				} while ((status = r.getStatus()) == Status.OK
						&& r.getHandshakeStatus() == HandshakeStatus.NEED_UNWRAP
						&& r.bytesProduced() == 0);

				final HandshakeStatus hs = r.getHandshakeStatus();
				if (hs == HandshakeStatus.FINISHED) {
					handshaking = false;
				} else if (hs == HandshakeStatus.NEED_TASK) {
					Runnable task;
					while ((task = engine.getDelegatedTask()) != null) {
						Thread taskTread = new Thread(task, "SSL handshake delegated task");
						taskTread.setDaemon(true);
						taskTread.start();
					}
				}
			}

			// Drains the remaining records. A partial record leaves BUFFER_UNDERFLOW and stays in
			// encryptedIn for the next call.
			while (encryptedIn.hasRemaining()) {
				r = engine.unwrap(encryptedIn, dst);
				if ((status = r.getStatus()) != Status.OK) {
					break;
				}
			}

			// Data decrypted before the peer's close is still returned; only an empty read throws.
			if (status == Status.CLOSED) {
				// the peer closed the connection; hand out what was already decrypted
				closedByPeer = true;
				if (dst.position() > origPos) {
					return true;
				} else {
					throw new IOException("Connection closed by the peer");
				}
			}

			// compact the buffer so we are ready to read
			// more data next time we are called
			encryptedIn.compact();
			// Marks the handshake active again when the engine asks for one after the first
			// handshake.
			if ((r != null) && (r.getHandshakeStatus() != HandshakeStatus.NOT_HANDSHAKING)) {
				handshaking = true;
			}

			return (dst.position() > origPos);
		} // readChannel()

		return false;
	}

	/**
	 * Returns true only when all of src was wrapped and sent. At most one record is wrapped per
	 * call, so false means call again, on OP_WRITE if bytes are pending.
	 */
	final boolean doWrite(ByteBuffer src) throws IOException {
		// check if engine was closed outside NIOSocketChannel
		if (engine.isOutboundDone()) {
			// force application know that this socket is now closed
			throw new IOException("Outbound is closed");
		}

		// first, send previously wraped data
		if (encryptedOut.hasRemaining()) {
			if (!writeChannel()) {
				return false;
			}
		}

		// if everything was successfully sent, we have nothing to send to the channel. wrap data
		if (src.hasRemaining()) {
			// wrap and write to the channel
			encryptedOut.clear();
			status = engine.wrap(src, encryptedOut).getStatus();

			// check if engine was closed for output
			if (status == SSLEngineResult.Status.CLOSED) {
				encryptedOut.flip();
				closedByPeer = true;
				throw new IOException("Connection closed by the peer");
			}

			// buffer is ready for processing, flip it
			encryptedOut.flip();

			// sent data to the socket but could not send all the bytes?
			// then we cannot write more data until all pending data
			// has been confirmed as sent
			if (!writeChannel() || src.hasRemaining()) {
				return false;
			}
		}

		return !src.hasRemaining();
	}

	final boolean isHandshaking() {
		return handshaking;
	}

	/**
	 * True only while close bytes are still waiting to be written.
	 */
	final boolean isClosing() {
		return closing && encryptedOut.hasRemaining();
	}

	final boolean isClosedByPeer() {
		return closedByPeer;
	}

	/**
	 * The first call closes outbound and wraps the close message. Later calls only flush. True
	 * means all was written, and the closing and closedByPeer flags are cleared.
	 */
	final boolean doShutdown(SelectorManager selector) throws IOException {
		// set closing to true to prevent cycles if we come here again
		if (!closing) {
			// stop all handshaking
			handshaking = false;

			this.closing = true;
			if (encryptedOut.hasRemaining()) {
				try {
					writeChannel();
				} catch (final IOException e) {
					// ignore
				}
			}

			engine.closeOutbound();

			// clean the encryptedOut buffer so we don't produce any new data to write to the channel. This is needed if
			// shutdown was called from several places.
			encryptedOut.clear();

			// send close_notify, if still needed
			while (!engine.isOutboundDone()) {
				status = engine.wrap(plainOut, encryptedOut).getStatus();
				if (status != Status.OK) {
					break;
				}
			}

			encryptedOut.flip();
		}

		if (encryptedOut.hasRemaining() && !writeChannel()) {
			selector.addInterestOps(channel, SelectionKey.OP_WRITE);
			return false;
		} else {
			closing = false;
			closedByPeer = false;
			return true;
		}
	}

	/*
	 * Reads the available data from the channel into encryptedIn; returns true if any bytes were read @throws IOException if the peer
	 * closed the connection before anything was read
	 */
	private boolean readChannel() throws IOException {

		int read = 0;
		int tmpNumRead;

		// Stops when read returns 0 (nothing available or buffer full) or -1.
		while ((tmpNumRead = channel.read(encryptedIn)) > 0) {
			read += tmpNumRead;
		}

		if (tmpNumRead == -1) {
			engine.closeInbound();
			closedByPeer = true;
			if (0 == read) {
				throw new IOException("Connection closed by the peer");
			}
		}

		return (read > 0);
	}

	/**
	 * Tries to write some data to the neighbor.
	 * 
	 * @return true if all data was sent, false if still remained some data to be written to the neighbor
	 * @throws IOException
	 *             if some error occurred
	 */
	private boolean writeChannel() throws IOException {

		// write as much data as possible to the channel
		if (channel.write(encryptedOut) == -1) {
			engine.closeInbound();
			closedByPeer = true;
			throw new IOException("Connection closed by the peer");
		}

		return !encryptedOut.hasRemaining();
	}
}
