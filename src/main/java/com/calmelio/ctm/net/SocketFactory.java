package com.calmelio.ctm.net;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Creates :
 * Socket
 * DatagramSocket
 *
 * The ability to FORCE timeout on the OS socket level (which could take forever otherwise...)
 *
 * NOTE: Although the ability to set an upper limit on the time allowed for socket creation, be forewarned
 *       that the creation of the connection is still done in a thread, so technically speaking the timeut
 *       has already passed while the thread is initializing, etc... but at least it throws an error and not
 *       just remains blocked in the OS-level networking call.
 */
public class SocketFactory {

	private static class Connection extends Thread {

		private InetAddress m_Address = null;
		private int			m_iPort	= 0;
		private InetAddress	m_LocalAddress = null;
		private int			m_iLocalPort = 0;
		private int			m_iTimeout;
		private Object		m_Socket  = null; // Object since we don't know if it's a Socket or DatagramSocket
		private IOException	m_Error	 = null;
		private boolean		m_bUDP	  = false;
		private boolean		m_bTimedOut = false;

		/**
		 * Constructor
		 * @param socketAddress - returned object's InetAddress
		 * @param iSocketPort - returned object's InetPort
		 * @param localAddress - local address to bind, or null
		 * @param iLocalPort - local port to bind, or 0
		 * @param timeout - how long to wait for connection
		 */
		protected Connection(InetAddress socketAddress, int iSocketPort,
                             InetAddress localAddress, int iLocalPort,
                             int timeout) {
			m_Address	= socketAddress;
			m_iPort		= iSocketPort;
			m_LocalAddress = localAddress;
			m_iLocalPort   = iLocalPort;
			m_iTimeout	= timeout;
		}

		/**
		 * Executes the connection by one shot
		 * @throws IOException if the connection failed
		 */
		protected Socket connect() throws IOException {
			Socket ret;
			if (m_iTimeout > 0) {
				synchronized (this) {
					start();
					try {
						wait(m_iTimeout);
					} catch (InterruptedException ex) {
						Thread.interrupted();
					}
					if (null == m_Socket)
						m_bTimedOut = true;
				}
				if (m_bTimedOut) {
					if (null != m_Error) throw m_Error;
					throw new IOException("Timed out while connecting to " + m_Address.getHostAddress() + ":" + m_iPort);
				}
				ret = (Socket)m_Socket;
			}
			else {
                if (null == m_LocalAddress && m_iLocalPort <= 0)
                    ret = new Socket(m_Address, m_iPort);
                else
                    ret = new Socket(m_Address, m_iPort, m_LocalAddress, m_iLocalPort);
			}
			return ret;
		}

		/**
		 * Executes the DatagramSocket connection by one shot.
		 * @throws IOException if the connection failed.
		 */
		protected DatagramSocket connectUDP() throws IOException {
			if (m_iTimeout > 0) {
				m_bUDP = true;
				synchronized (this) {
					start();
					try {
						wait(m_iTimeout);
					} catch (InterruptedException ex) {
						Thread.interrupted();
					}
					if (null == m_Socket)
						m_bTimedOut = true;
				}
				if (!m_bTimedOut)
						return (DatagramSocket)m_Socket;
				if (null != m_Error)
					throw m_Error;
				throw new IOException("Timed out while connecting to " + m_Address.getHostAddress() + ":" + m_iPort);
			}
			else {
				DatagramSocket socket = new DatagramSocket();

				try {
					socket.connect(m_Address, m_iPort);
				} catch (IllegalArgumentException ex) {
					socket.close();
					throw new IOException("Could not connect to " + m_Address.getHostAddress() + ":" + m_iPort + ". " + ex.toString());
				}
				return socket;
			}
		}

		/**
		 * The run method that does the actual connecting (if supposed to halt
		 * on timeout)
		 */
		@Override
		public void run() {
			try {
				if (m_bUDP) {
					DatagramSocket socket = new DatagramSocket();

					try {
						socket.connect(m_Address, m_iPort);
					} catch (RuntimeException ex) {
						socket.close();
						throw ex;
					}
					m_Socket = socket;
				}
				else if (null == m_LocalAddress && m_iLocalPort <= 0)
					m_Socket = new Socket(m_Address, m_iPort);
				else
					m_Socket = new Socket(m_Address, m_iPort, m_LocalAddress, m_iLocalPort);
			} catch (IOException ex) {
				m_Error = ex;
			} catch(IllegalArgumentException ex) {
				m_Error = new IOException("Could not connect to " + m_Address.getHostAddress() + ":" + m_iPort + ". " + ex.toString());
			}
			synchronized (this) {
				if (m_bTimedOut && m_Socket instanceof Closeable) {
					try {
						((Closeable)m_Socket).close();
					} catch (IOException ex) {
						// nothing more to do
					}
				}
				notify();
			}
		}
	}

	private SocketFactory() {
		// nop
	}

	/**
	 * Create a new TCP socket connection
	 * @param sHost The hostname to connect to
	 * @param iPort The port number to connect to
	 * @param iTimeout The timeout on creating the socket
	 * @return The new socket
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public static Socket createSocket(String sHost, int iPort, int iTimeout) throws IOException, UnknownHostException
	{
		InetAddress address = InetAddress.getByName(sHost);

		return createSocket(address, iPort, iTimeout);
	}

	/**
	 * Create a new socket connection
	 * @param address The address to connect to
	 * @param iPort The port number to use
	 * @param iTimeout The timeout on creating the socket
	 * @return The new socket
	 * @throws IOException
	 */
	public static Socket createSocket(InetAddress address, int iPort, int iTimeout) throws IOException
	{
		return (new Connection(address, iPort, null, 0, iTimeout)).connect();
	}

	/**
	 * Create a new socket connection
	 * @param socketAddress The address to connect to
	 * @param iSocketPort The port number to connect to
	 * @param localAddress The local address to use, or null for wildcard
	 * @param iLocalPort The local port to use, or 0 for random
	 * @param iTimeout The timeout on creating the socket
	 * @return The new socket
	 * @throws IOException
	 */
	public static Socket createSocket(InetAddress socketAddress, int iSocketPort,
                                      InetAddress localAddress, int iLocalPort,
                                      int iTimeout) throws IOException
	{
		return (new Connection(socketAddress, iSocketPort, localAddress, iLocalPort, iTimeout)).connect();
	}

	/**
	 * Create a new UDP socket connection
	 * @param sHost The hostname to connect to
	 * @param iPort The port number to connect to
	 * @param iTimeout The timeout on creating the socket
	 * @return The new socket
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public static DatagramSocket createUDPSocket(String sHost, int iPort, int iTimeout) throws IOException, UnknownHostException {
		InetAddress addr = InetAddress.getByName(sHost);

		return createUDPSocket(addr, iPort, iTimeout);
	}

	/**
	 * Create a new UDP socket connection
	 * @param address The address to connect to
	 * @param iPort The port number to use
	 * @param iTimeout The timeout on creating the socket
	 * @return The new socket
	 * @throws IOException
	 */
	public static DatagramSocket createUDPSocket(InetAddress address, int iPort, int iTimeout) throws IOException {
		return (new Connection(address, iPort, null, 0, iTimeout)).connectUDP();
	}
}
