/*
 * Accepts TCP connections on a configured address or on every local address, vets each peer
 * through an access check, and runs a per-connection handshake before handing traffic to a sink
 * chosen by channel ID. Subclasses supply the access decision, the sink lookup and the SSL
 * context, and a SelectorManager and a port must be set before startListening. Each accepted
 * socket becomes a TCPConnectorSrc held in m_Channels, whose monitor also guards the server socket
 * list; removing an entry from that list is what lets disconnect handling run only once. The
 * handshake runs on a daemon thread: optional STARTTLS notice and TLS upgrade, optional channel ID
 * request, sink creation, then a self-renewing read loop that feeds packets to the sink.
 */
package com.calmelio.ctm.nio.connectors;

import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.net.NetUtils;
import com.calmelio.ctm.nio.channels.ChannelStateListener;
import com.calmelio.ctm.nio.channels.CompletionStatus;
import com.calmelio.ctm.nio.channels.NIOGenericChannel;
import com.calmelio.ctm.nio.channels.NIOListener;
import com.calmelio.ctm.nio.channels.NIOServerSocketChannel;
import com.calmelio.ctm.nio.channels.NIOSocketChannel;
import com.calmelio.ctm.nio.channels.Packet;
import com.calmelio.ctm.nio.channels.PacketParser;
import com.calmelio.ctm.nio.channels.PacketReadListener;
import com.calmelio.ctm.nio.channels.SelectorManager;
import com.calmelio.ctm.nio.channels.StringPacket;
import com.calmelio.ctm.nio.channels.WriteListener;
import com.calmelio.ctm.nio.helpers.SimpleStreamParser;
import com.calmelio.ctm.util.DebugHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

// TCP connection listener
public abstract class TCPListener implements ChannelStateListener, ITCPListener {

	// Default ciphers to be used
	public static final String[] DEFAULT_SSL_CIPHERS = { "TLS_RSA_WITH_AES_128_CBC_SHA", "TLS_DHE_RSA_WITH_AES_128_CBC_SHA", "TLS_DHE_DSS_WITH_AES_128_CBC_SHA" };

	// Default protocols to be used
	public static final String[] DEFAULT_SSL_PROTOCOLS = { "TLSv1.2" };

	// Server socket parameters
	protected int m_iPort;
	protected String m_sAddress;
	protected String m_sName;
	protected String[] m_SSLCiphers = DEFAULT_SSL_CIPHERS;
	protected String[] m_SSLProtocols = DEFAULT_SSL_PROTOCOLS;
	protected Packet m_StartTLSMsg;
	protected Packet m_ConnectedMsg;
	protected Packet m_DeniedMsg;
	protected Packet m_RequestChannelIDMsg;
	/**
	 * Upper bound for each blocking handshake write or read; waitForCompletion gives up after this
	 * many milliseconds.
	 */
	protected int m_iTimeout = 15 * 1000; // 15 sec
	protected boolean m_bDebug = false;

	// Selector should be set from outside
	protected SelectorManager m_SelectorMgr;

	// List of connected channels
	protected List<TCPConnectorSrc> m_Channels = new ArrayList<TCPConnectorSrc>(1);

	// Server sockets listening to client connections
	private List<NIOServerSocketChannel> m_ServerSockets = new ArrayList<NIOServerSocketChannel>(1);

	// Selector should be set from outside
	public void setSelectorManager(SelectorManager mgr)
	{
		m_SelectorMgr = mgr;
	}

	// Setup connector parameters
	public void setPort(int iPort)
	{
		m_iPort = iPort;
	}

	public void setAddress(String sAddress)
	{
		m_sAddress = sAddress;
	}

	public void setName(String sName)
	{
		m_sName = sName;
	}

	public void setDebug(boolean bDebug)
	{
		m_bDebug = bDebug;
	}

	public void setTimeout(int iMilliseconds)
	{
		// Zero or negative input restores the 15 second default instead of disabling the wait, so
		// setTimeout(0) leaves 15000.
		m_iTimeout = (iMilliseconds > 0) ? iMilliseconds : 15 * 1000; // 15 sec
	}

	public void setSSLCiphers(List<String> ciphers)
	{
		// A null or empty list restores the defaults; otherwise the strings go into a new array,
		// so later changes to the caller's list have no effect.
		m_SSLCiphers = (null != ciphers && ciphers.size() > 0) ? ciphers.toArray(new String[0]) : DEFAULT_SSL_CIPHERS;
	}

	public void setSSLProtocols(List<String> protocols)
	{
		m_SSLProtocols = (null != protocols && protocols.size() > 0) ? protocols.toArray(new String[0]) : DEFAULT_SSL_PROTOCOLS;
	}

	// Begin listening for incoming connections
	public void startListening() throws IllegalStateException, IOException
	{
		if (null == m_SelectorMgr) {
			throw new IllegalStateException("SelectorManager must be set before calling startListening()");
		}
		// Only ports 1 through 65535 are accepted.
		if (m_iPort <= 0 || m_iPort > 65535) {
			throw new IllegalStateException("Valid TCP port should be set before calling startListening()");
		}
		if (null == m_sName) {
			// Without an explicit name, the simple class name in upper case is used in every log
			// line; for a class named a.b.EchoListener this gives "ECHOLISTENER".
			m_sName = getClass().getName();
			int ind = m_sName.lastIndexOf('.');
			if (ind < 0) {
				m_sName = m_sName.toUpperCase();
			} else {
				m_sName = m_sName.substring(ind + 1).toUpperCase();
			}
		}
		// Existing server sockets are closed first, so calling startListening again rebinds
		// instead of adding duplicates.
		synchronized (m_Channels) {
			for (NIOServerSocketChannel serverSocket : m_ServerSockets) {
				serverSocket.close();
			}
			m_ServerSockets.clear();
			if (null != m_sAddress) {
				NIOServerSocketChannel serverSocket = new NIOServerSocketChannel();
				m_ServerSockets.add(serverSocket);
				serverSocket.setAddress(m_sAddress);
				serverSocket.setPort(m_iPort);
				serverSocket.setSelectorManager(m_SelectorMgr);
				serverSocket.open(this);
				DebugHelper.logger.info(m_sName + ": listening on " + m_sAddress + ":" + m_iPort);
			} else {
				// With no address set, one server socket is opened per local IP; if that list is
				// empty nothing listens and isListening returns false.
				for (String sAddress : NetUtils.getLocalIPList()) {
					NIOServerSocketChannel serverSocket = new NIOServerSocketChannel();
					m_ServerSockets.add(serverSocket);
					serverSocket.setAddress(sAddress);
					serverSocket.setPort(m_iPort);
					serverSocket.setSelectorManager(m_SelectorMgr);
					serverSocket.open(this);
					DebugHelper.logger.info(m_sName + ": listening on " + sAddress + ":" + m_iPort);
				}
			}
		}
	}

	// Get list of active connections
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Collection<ITCPConnectorSrc> channels()
	{
		synchronized (m_Channels) {
			// A copy is returned so callers can iterate without holding the lock; the raw type
			// lets the inner-class list be handed out as ITCPConnectorSrc.
			return new ArrayList(m_Channels);
		}
	}

	// Stop listening and disconnect all active connections
	public void stopListening()
	{
		ArrayList<TCPConnectorSrc> channels;
		synchronized (m_Channels) {
			if (!m_ServerSockets.isEmpty()) {
				DebugHelper.logger.info(m_sName + ": stop listening for incoming connections");
				for (NIOServerSocketChannel serverSocket : m_ServerSockets) {
					serverSocket.close();
				}
				m_ServerSockets.clear();
			}
			// Snapshot and clear before closing: a close callback that arrives later finds nothing
			// in findChannel, so logging and sink notification happen only here.
			channels = new ArrayList<TCPConnectorSrc>(m_Channels);
			m_Channels.clear();
		}
		// Closed outside the lock: a selector thread failing a write holds the channel's write
		// queue while internalDisconnect takes m_Channels. Removal above makes that call a no-op.
		for (TCPConnectorSrc src : channels) {
			logDisconnectMessage(null, src.m_RemoteAddress);
			src.m_Channel.close();
			if (null != src.m_ConnectorSink) {
				src.m_ConnectorSink.onChannelDisconnected(src);
			}
		}
	}

	// ChannelStateListener implementation: process the open event; the 'final'
	// keyword indicates that this method should never be overridden.
	public final void onChannelOpened(final NIOGenericChannel channel)
	{
		// Only socket channels are handled; any other channel type reaching this callback is
		// ignored.
		if (channel instanceof NIOSocketChannel) {
			final NIOSocketChannel socketChannel = (NIOSocketChannel) channel;
			Socket socket = socketChannel.getSocket();
			final InetSocketAddress socketAddress = (null != socket) ? (InetSocketAddress) socket.getRemoteSocketAddress() : null;
			// Without a remote address the connection cannot be logged or checked, so it is closed
			// at once.
			if (null == socketAddress) {
				channel.close();
				DebugHelper.logger.log(Level.WARNING, m_sName + ": could not retrieve remote address (socket is null), closing connection");
				return;
			}
			boolean bTLS = false;
			InetAddress address = socketAddress.getAddress();
			// A TLS result marks the connection for upgrade, DENIED rejects it, and every other
			// result accepts it in plain text.
			switch (checkAccess(address)) {
				case TLS:
					bTLS = true;
					break;
				case DENIED:
					if (null != m_DeniedMsg) {
						try {
							// The denial text is written asynchronously and the socket is closed
							// from the listener once the write finishes or fails, or immediately
							// if the request itself throws.
							socketChannel.requestWrite(ByteBuffer.wrap(m_DeniedMsg.getBytes()), new WriteListener() {
								public void onWriteCompleted(ByteBuffer src)
								{
									debug(m_DeniedMsg, socketAddress.getHostString(), false);
									socketChannel.close();
								}

								public void onWriteError(ByteBuffer src, Throwable error)
								{
									socketChannel.close();
								}
							});
						} catch (Throwable err) {
							socketChannel.close();
						}
					} else {
						socketChannel.close();
					}
					DebugHelper.logger.log(Level.WARNING, m_sName + ": connection from " + address + " refused - no access list entry for remote host");
					return;
				default:
					break;
			}
			// Registered before the handshake starts so any disconnect path during the handshake
			// can find and remove it.
			final TCPConnectorSrc src = new TCPConnectorSrc(socketChannel, bTLS);
			synchronized (m_Channels) {
				m_Channels.add(src);
			}
			// The handshake blocks on writes and reads, so it runs on its own thread and this
			// callback returns without waiting; daemon threads do not keep the JVM alive.
			Thread connectionThread = new Thread(new Runnable() {
				public void run()
				{
					src.start();
				}
			}, m_sName + "$start");
			connectionThread.setDaemon(true);
			connectionThread.start();
		}
	}

	// ChannelStateListener implementation: process the close event; the 'final'
	// keyword indicates that this method should never be overridden.
	public final void onChannelClosed(NIOGenericChannel channel)
	{
		// Removal makes this the only handler; if internalDisconnect or stopListening already
		// removed the entry, nothing more happens.
		TCPConnectorSrc src = findChannel(channel, true);
		if (null != src) {
			logDisconnectMessage(null, src.m_RemoteAddress);
			if (null != src.m_ConnectorSink) {
				src.m_ConnectorSink.onChannelDisconnected(src);
			}
		}
	}

	// ChannelStateListener implementation: process the error event; the 'final'
	// keyword indicates that this method should never be overridden.
	public final void onChannelError(NIOGenericChannel channel, Throwable error)
	{
		TCPConnectorSrc src = findChannel(channel, true);
		if (null != src) {
			logDisconnectMessage(error, src.m_RemoteAddress);
			src.m_Channel.close();
			// The error is stored before the sink is notified so the sink can read it through
			// getConnectionStatus.
			src.m_ChannelError = error;
			if (null != src.m_ConnectorSink) {
				src.m_ConnectorSink.onChannelDisconnected(src);
			}
			DebugHelper.logger.log(Level.SEVERE, m_sName + ": connection from " + src.m_RemoteAddress + " closed due to IO channel error", error);
		} else {
			synchronized (m_Channels) {
				// A failing server socket is closed and reopened in place, under the same lock
				// that startListening and stopListening use for the list.
				if (m_ServerSockets.contains(channel)) {
					DebugHelper.logger.log(Level.WARNING, m_sName + ": error while listening for incoming connections", error);
					channel.close();
					try {
						channel.open(this);
					} catch (Throwable error2) {
						DebugHelper.logger.log(Level.SEVERE, m_sName + ": error while re-initializing server socket", error2);
					}
				}
			}
		}
	}

	// Derived classes must implement these methods
	protected abstract TCPAccess checkAccess(InetAddress address);
	/**
	 * May return null or throw; either way start sends an ERROR line to the peer and disconnects.
	 */
	protected abstract ITCPConnectorSink getTCPConnectorSink(String sChannelID);
	/**
	 * Called once per TLS connection through createSSLEngine.
	 */
	protected abstract SSLContext getSSLContext();

	/**
	 * Linear scan matching by equals on the channel; with bRemove the entry is removed, and null
	 * is returned when nothing matches.
	 */
	protected TCPConnectorSrc findChannel(NIOGenericChannel channel, boolean bRemove)
	{
		TCPConnectorSrc src = null;
		synchronized (m_Channels) {
			Iterator<TCPConnectorSrc> it = m_Channels.iterator();
			while (it.hasNext()) {
				src = it.next();
				if (channel.equals(src.m_Channel)) {
					if (bRemove) {
						it.remove();
					}
					break;
				}
				// Reset so that a loop ending without a match returns null rather than the last
				// entry examined.
				src = null;
			}
		}
		return src;
	}

	/**
	 * Builds a server-mode engine that requires a client certificate and restricts ciphers and
	 * protocols to the configured lists.
	 */
	protected SSLEngine createSSLEngine(String sHost, int iPort)
	{
		SSLEngine sslEngine = getSSLContext().createSSLEngine(sHost, iPort);
		sslEngine.setEnabledCipherSuites(m_SSLCiphers);
		sslEngine.setEnabledProtocols(m_SSLProtocols);
		sslEngine.setNeedClientAuth(true);
		sslEngine.setUseClientMode(false);
		return sslEngine;
	}

	protected void debug(Packet packet, String address, boolean incoming)
	{
		try {
			// The argument order gives the direction: incoming packets are logged from the peer to
			// this listener, outgoing ones the other way; failures here are swallowed.
			if (incoming) {
				DebugHelper.writeDebugMessage(address, m_sName, packet.getString("UTF-8"));
			} else {
				DebugHelper.writeDebugMessage(m_sName, address, packet.getString("UTF-8"));
			}
		} catch (Throwable err) {}
	}

	protected boolean isListening()
	{
		boolean z;
		synchronized (m_Channels) {
			z = !m_ServerSockets.isEmpty();
		}
		return z;
	}

	protected void waitForCompletion(CompletionStatus status, int milliseconds)
	{
		// Remaining time is recomputed each pass, so an early wakeup keeps waiting until the
		// deadline; with 15000 ms and a wakeup after 4000 ms, the next wait is about 11000 ms.
		long until = System.currentTimeMillis() + milliseconds;
		for (long timeout = milliseconds; timeout > 0; timeout = until - System.currentTimeMillis()) {
			synchronized (status) {
				// Checked under the status monitor, the same lock the listeners take to complete
				// and notify, so a completion that happens before wait is not missed.
				if (status.isCompleted()) {
					return;
				}
				try {
					status.wait(timeout);
				} catch (InterruptedException err) {
					// An interrupt completes the status with that error, so the next pass returns
					// immediately; on timeout the method returns with the status still incomplete.
					if (!status.isCompleted()) {
						status.completeWithError(err);
					}
					Thread.interrupted();
				}
			}
		}
		return;
	}

	void logConnectMessage(InetSocketAddress from)
	{
		try {
			String logMsg = m_sName + ": accepting connection from " + from;
			DebugHelper.logger.log(Level.INFO, logMsg);
			DebugHelper.writeDebugMessage(logMsg);
		} catch (Throwable err) {}
	}

	void logDisconnectMessage(Throwable error, InetSocketAddress from)
	{
		try {
			String logMsg;
			if (null == error) {
				logMsg = m_sName + ": disconnecting from " + from;
				DebugHelper.logger.log(Level.INFO, logMsg);
			} else {
				logMsg = m_sName + ": disconnecting from " + from + " due to error";
				DebugHelper.logger.log(Level.INFO, logMsg, error);
			}
			DebugHelper.writeDebugMessage(logMsg);
		} catch (Throwable err) {}
	}

	// Internal classes
	static class ReadStatus extends CompletionStatus {
		/**
		 * Filled by the read listener in readChannelID before it completes the status.
		 */
		Packet response;
	}

	/**
	 * One per accepted connection; m_ConnectorSink stays null until the handshake assigns it,
	 * which separates CONNECTING from CONNECTED.
	 */
	class TCPConnectorSrc implements ITCPConnectorSrc {
		NIOSocketChannel m_Channel;
		boolean m_bTLS;
		InetSocketAddress m_RemoteAddress;
		Throwable m_ChannelError;
		ITCPConnectorSink m_ConnectorSink;

		TCPConnectorSrc(NIOSocketChannel channel, boolean bTLS)
		{
			m_Channel = channel;
			// Captured once so logs and getRemoteAddress still work after the channel is closed.
			m_RemoteAddress = (InetSocketAddress) channel.getSocket().getRemoteSocketAddress();
			m_bTLS = bTLS;
		}

		public ConnectionStatus getConnectionStatus()
		{
			if (m_Channel.isOpen()) {
				if (null != m_ConnectorSink) {
					return new ConnectionStatus(ConnectionStatus.State.CONNECTED, m_bTLS);
				}
				return new ConnectionStatus(ConnectionStatus.State.CONNECTING);
			}
			return new ConnectionStatus(ConnectionStatus.State.DISCONNECTED, m_ChannelError);
		}

		public InetAddress getRemoteAddress()
		{
			return m_RemoteAddress.getAddress();
		}

		public void send(Packet packet)
		{
			try {
				writePacket(packet, false);
			} catch (Exception ex) {
				// just ignore
			}
		}

		public void send(Packet packet, boolean bWaitForCompletion) throws Exception
		{
			writePacket(packet, bWaitForCompletion);
		}

		public void disconnect(Throwable error)
		{
			// Logs only when this call actually removed the connection, so repeated calls stay
			// silent.
			if (internalDisconnect(error)) {
				if (null != error) {
					DebugHelper.logger.log(Level.SEVERE, m_sName + ": connection from " + m_RemoteAddress + " closed due to the error", error);
				} else {
					DebugHelper.logger.log(Level.INFO, m_sName + ": connection from " + m_RemoteAddress + " has been closed");
				}
			}
		}

		public long getLastTS()
		{
			return m_Channel.getLastTS();
		}

		boolean internalDisconnect(Throwable error)
		{
			boolean bConnected;
			synchronized (m_Channels) {
				// Removal under the lock is the once-only gate: only the caller that removes the
				// entry gets true, closes the channel and notifies the sink, and that work is done
				// outside the lock.
				bConnected = m_Channels.remove(this);
			}
			if (bConnected) {
				logDisconnectMessage(error, m_RemoteAddress);
				m_ChannelError = error;
				m_Channel.close();
				if (null != m_ConnectorSink) {
					m_ConnectorSink.onChannelDisconnected(this);
				}
				return true;
			}
			return false;
		}

		boolean isConnected()
		{
			// Used by the read loop to decide whether to request another read.
			return m_Channel.isOpen() && null != m_ConnectorSink;
		}

		void start()
		{
			try {
				if (m_bTLS) {
					if (null != m_StartTLSMsg) {
						// The STARTTLS notice is sent in plain text and awaited before the TLS
						// upgrade begins.
						writePacket(m_StartTLSMsg, true);
					}
					startTLS();
				}
				String sChannelID = null;
				if (null != m_RequestChannelIDMsg) {
					writePacket(m_RequestChannelIDMsg, true);
					// A null response (timeout, or a read error) leaves sChannelID null, so the
					// sink for the default channel is requested.
					Packet response = readChannelID();
					if (null != response) {
						sChannelID = response.getString("UTF-8");
					} else {
						DebugHelper.logger.log(Level.WARNING, m_sName + ": no response on CHANNELID message received. Creating TCPConnectorSink for default channel ...");
					}
				}
				Throwable connectorSinkError = null;
				try {
					m_ConnectorSink = getTCPConnectorSink(sChannelID);
				} catch (Throwable err) {
					m_ConnectorSink = null;
					connectorSinkError = err;
				}
				// For an unsupported ID "abc" the peer receives "ERROR: Unsupported channel ID:
				// abc" followed by a newline, and the connection is closed with an
				// UnsupportedOperationException as its error.
				if (null == m_ConnectorSink) {
					String sError;
					if (null != connectorSinkError) {
						sError = "ERROR: " + connectorSinkError.getMessage() + "\n";
						DebugHelper.logger.log(Level.SEVERE, m_sName + ": connection from " + m_RemoteAddress + " closed due to connector sink error", connectorSinkError);
					} else {
						connectorSinkError = new UnsupportedOperationException("Unsupported channel ID: " + sChannelID);
						sError = "ERROR: Unsupported channel ID: " + sChannelID + "\n";
						DebugHelper.logger.log(Level.WARNING, m_sName + ": connection from " + m_RemoteAddress + " refused - unsupported channel ID: " + sChannelID);
					}
					// Awaited before disconnecting so the error text reaches the peer first.
					writePacket(new StringPacket(sError, "UTF-8"), true);
					internalDisconnect(connectorSinkError);
				} else {
					if (null != m_ConnectedMsg) {
						writePacket(m_ConnectedMsg, true);
					}
					logConnectMessage(m_RemoteAddress);
					// The sink learns of the connection before the first read is requested, so it
					// is ready for the first packet.
					m_ConnectorSink.onChannelConnected(this);
					final PacketParser parser = m_ConnectorSink.createPacketParser();
					// Each completed read requests the next one with the same parser instance
					// while the connection stays connected, forming the receive loop.
					m_Channel.requestRead(parser, new PacketReadListener() {
						public void onReadCompleted(Packet[] packets)
						{
							processPackets(packets);
							if (isConnected()) {
								m_Channel.requestRead(parser, this);
							}
						}

						public void onReadError(Packet[] packets, Throwable error)
						{
							// Packets parsed before the error are still delivered before the
							// connection is dropped.
							if (null != packets) {
								processPackets(packets);
							}
							if (internalDisconnect(error)) {
								boolean bClosedByThePeer = false;
								if (error instanceof IOException) {
									String sError = error.getMessage();
									// A peer-side close is recognised by its message text and
									// logged at INFO instead of SEVERE.
									bClosedByThePeer = (null != sError && sError.indexOf("Connection closed by the peer") >= 0);
								}
								if (bClosedByThePeer) {
									DebugHelper.logger.log(Level.INFO, m_sName + ": connection from " + m_RemoteAddress + " closed by the peer");
								} else {
									DebugHelper.logger.log(Level.SEVERE, m_sName + ": connection from " + m_RemoteAddress + " closed due to IO read error", error);
								}
							}
						}

						private void processPackets(Packet[] packets)
						{
							for (Packet packet : packets) {
								debug(packet, m_RemoteAddress.getHostString(), true);
								m_ConnectorSink.onPacketReceived(TCPConnectorSrc.this, packet);
							}
						}
					});
				}
			} catch (Throwable err) {
				// Any handshake failure ends the connection; if another path already removed it,
				// internalDisconnect returns false and nothing is logged twice.
				if (internalDisconnect(err)) {
					DebugHelper.logger.log(Level.SEVERE, m_sName + ": connection from " + m_RemoteAddress + " closed due to runtime error", err);
				}
			}
		}

		private void startTLS() throws Exception
		{
			try {
				// The peer's host name and port are passed to the engine as peer hints.
				m_Channel.startSSL(createSSLEngine(m_RemoteAddress.getHostName(), m_RemoteAddress.getPort()));
			} catch (IOException ioErr) {
				if (internalDisconnect(ioErr)) {
					DebugHelper.logger.log(Level.SEVERE, m_sName + ": connection from " + m_RemoteAddress.getHostName() + " closed due to SSL error", ioErr);
				}
				// Rethrown so start aborts; its catch then finds the connection already removed.
				throw ioErr;
			}
		}

		/**
		 * With bWait, blocks for up to m_iTimeout until the listener completes the status; a
		 * failure or timeout disconnects and is thrown, and a Throwable that is not an Exception
		 * is wrapped in a RuntimeException.
		 */
		private void writePacket(final Packet packet, boolean bWait) throws Exception
		{
			final CompletionStatus status = bWait ? new CompletionStatus() : null;
			WriteListener lsnr = new WriteListener() {
				public void onWriteCompleted(ByteBuffer src)
				{
					debug(packet, m_RemoteAddress.getHostString(), false);
					if (null != status) {
						synchronized (status) {
							status.complete();
							status.notify();
						}
					}
				}

				public void onWriteError(ByteBuffer src, Throwable error)
				{
					// The connection is dropped even for non-blocking writes, since no caller is
					// waiting to see the error.
					if (internalDisconnect(error)) {
						DebugHelper.logger.log(Level.SEVERE, m_sName + ": connection from " + m_RemoteAddress + " closed due to IO write error", error);
					}
					if (null != status) {
						synchronized (status) {
							status.completeWithError(error);
							status.notify();
						}
					}
				}
			};
			try {
				m_Channel.requestWrite(ByteBuffer.wrap(packet.getBytes()), lsnr);
			} catch (RuntimeException err) {
				if (internalDisconnect(err)) {
					DebugHelper.logger.log(Level.SEVERE, m_sName + ": connection from " + m_RemoteAddress + " closed due to runtime error", err);
				}
				throw err;
			}
			if (null != status) {
				waitForCompletion(status, lsnr);
				Throwable error = status.getError();
				// Neither completed nor failed means the deadline passed, and that is reported as
				// an IOException.
				if (null == error && !status.isCompleted()) {
					error = new IOException("Timed out while waiting for IO operation with " + m_RemoteAddress + " to be completed");
				}
				if (null != error) {
					if (internalDisconnect(error)) {
						DebugHelper.logger.log(Level.SEVERE, m_sName + ": connection from " + m_RemoteAddress + " closed due to IO write error", error);
					}
					if (error instanceof Exception) {
						throw (Exception) error;
					}
					throw new RuntimeException("Runtime error while communicating with " + m_RemoteAddress, error);
				}
			}
		}

		/**
		 * Returns the first packet of the first read, or null on error or timeout; a timeout alone
		 * sets no error, so the connection stays up and start falls back to the default channel.
		 */
		private Packet readChannelID()
		{
			final ReadStatus status = new ReadStatus();
			PacketReadListener lsnr = new PacketReadListener() {
				public void onReadCompleted(Packet[] packets)
				{
					// Only the first packet of the batch is taken as the channel ID.
					debug(packets[0], m_RemoteAddress.getHostString(), true);
					synchronized (status) {
						status.response = packets[0];
						status.complete();
						status.notify();
					}
				}

				public void onReadError(Packet[] packets, Throwable error)
				{
					if (internalDisconnect(error)) {
						DebugHelper.logger.log(Level.SEVERE, m_sName + ": connection from " + m_RemoteAddress + " closed due to IO read error", error);
					}
					synchronized (status) {
						status.completeWithError(error);
						status.notify();
					}
				}
			};
			try {
				m_Channel.requestRead(new SimpleStreamParser(), lsnr);
				waitForCompletion(status, lsnr);
			} catch (Throwable err) {
				// A failure while requesting or waiting is recorded on the status so it goes
				// through the same disconnect handling below.
				status.completeWithError(err);
			}
			Throwable error = status.getError();
			if (null != error && internalDisconnect(error)) {
				DebugHelper.logger.log(Level.SEVERE, m_sName + ": connection from " + m_RemoteAddress + " closed due to runtime error", error);
			}
			return status.response;
		}

		/**
		 * Waits up to m_iTimeout and cancels the listener's pending request if the status is still
		 * incomplete at the deadline.
		 */
		private void waitForCompletion(CompletionStatus status, NIOListener lsnr)
		{
			TCPListener.this.waitForCompletion(status, m_iTimeout);
			if (!status.isCompleted()) {
				m_Channel.cancelPendingRequest(lsnr);
			}
		}
	}

}
