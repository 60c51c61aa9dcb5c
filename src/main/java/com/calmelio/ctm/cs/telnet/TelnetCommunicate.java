/*
 * Provides the base client for a line-oriented text protocol to a Conference Server over TCP,
 * which can be upgraded to TLS. `connect` resolves the addresses and opens the socket, then runs
 * the handshake: optional STARTTLS, proxy DENIED/CONNECTED lines, password, prompt byte, unit
 * separator and unicode mode. It then calls the subclass `onConnect` and starts a `ResponseReader`
 * thread that runs the subclass `internalRead`. `readSingleResponse` splits incoming text on the
 * prompt byte and carries the rest over in `m_sLeftover`. `send` reconnects when no stream exists,
 * failures become `TelnetException` types through `composeError`, and the instance monitor guards
 * connect, disconnect and stream swaps.
 */
package com.calmelio.ctm.cs.telnet;

import com.calmelio.ctm.cs.telnet.errors.AccessDeniedException;
import com.calmelio.ctm.cs.telnet.errors.CommandFailureException;
import com.calmelio.ctm.cs.telnet.errors.ConnectionException;
import com.calmelio.ctm.cs.telnet.errors.InvalidPasswordException;
import com.calmelio.ctm.cs.telnet.errors.TelnetException;
import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.net.SSLContextFactory;
import com.calmelio.ctm.net.SocketFactory;
import com.calmelio.ctm.net.starttls.TcpTransport;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.SafeThread;
import com.calmelio.ctm.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

public abstract class TelnetCommunicate
	implements ITelnetCommunicate
{
	protected final static Logger logger = Logger.getLogger(TelnetCommunicate.class.getPackage().getName());
	
	protected static final String ACCESS_DENIED = "Access Denied";
	protected static final String ERROR_PASSWORD_REQUIRED = "ERROR 32: password required";
	protected static final String ERROR_INVALID_PASSWORD = "ERROR 33: invalid password";
	protected static final String PASSWORD_ = "password ";
	protected static final String PROMPT_ = "prompt ";
	protected static final String QUOTE = "\"";
	protected static final String LF = "\n";

	/**
	 * Shared by every instance and guarded by the class lock in `getSSLSocketFactory`, together
	 * with the factory that built it.
	 */
	private static SSLContext sslContext = null;
	private static SSLContextFactory sslContextSource = null;
	
	/**
	 * Built on the first `dumpHeader` call and cleared by `disconnect`, so the headers name the
	 * host and port of the current connection.
	 */
	private String DEBUG_HEADER_TO = null;
	private String DEBUG_HEADER_FROM = null;

	private SimpleDateFormat m_sdf = null;
	
	protected int m_port;
	/**
	 * Serves as the connect timeout and as the read timeout during the handshake; `connect` sets
	 * the read timeout to 0 once the handshake is done.
	 */
	protected int m_timeout = 30000;
	/**
	 * Ends every response and is sent to the server in decimal, e.g. the default gives "prompt
	 * 31\n".
	 */
	protected byte m_prompt = (byte)31;
	protected byte m_separator = (byte)28;
	
	protected String m_host;
	protected String m_pswd;
	
	protected String m_localAddress;
	protected int m_localPort;

	private TcpTransport m_transport = null;
	private SSLContextFactory m_SSLContextFactory = null;
	
	/**
	 * Shared by handshake reads and `readSingleResponse`; its size equals `m_iInputBufferSize`.
	 */
	private byte[] m_buff = null;
	/**
	 * Number of bytes at the start of `m_buff` kept from the previous read because they are an
	 * incomplete UTF-8 sequence.
	 */
	private int m_iPending = 0;
	
	private ResponseReader m_reader = null;
	/**
	 * Text received after the last prompt byte; the next `readSingleResponse` consumes it before
	 * reading the socket.
	 */
	private String m_sLeftover = null;
	
	protected OutputStream m_out = null;
	protected InputStream m_in = null;
	/**
	 * A value of 0 means the socket's default receive size is adopted on connect, and that size is
	 * kept for later reconnects.
	 */
	protected int m_iInputBufferSize = 0;

	protected boolean m_bConnected = false;
	protected boolean m_bStopReading = false;
	protected boolean m_bUnicode = false;
	protected boolean m_bDebug = false;
	protected int m_iDebugExcludeCategories = 256;

	protected volatile long m_lLastTS = 0;
	
	/**
	 * Volatile because both the reader thread and `connect` write it while `getConnectionStatus`
	 * reads it.
	 */
	protected volatile TelnetException m_ConnectionError = null;

	//==============================================================================
	protected class ResponseReader
		extends SafeThread
	{
		protected ResponseReader()
		{
			start();
		}
		
		@Override
		public void perform()
		{
			try
			{
				internalRead();
			}
			catch(Throwable ex)
			{
				if (! super.m_bStopping)
				{
					logger.log(Level.FINE, "Read failed", ex);
					
					m_ConnectionError = composeError(ex, "reading from CS");
					disconnect();
				}
			}
		}
	}
	
	protected TelnetCommunicate()
	{
	}
	
	public String getServerAddress()
	{
		return m_host;
	}
	
	public int getServerPort()
	{
		return m_port;
	}
	
	public String getTelnetPwd()
	{
		return m_pswd;
	}
	
	public void setTimeout(int milliseconds)
	{
		// A non-positive value restores the 30000 ms default.
		m_timeout = (milliseconds > 0)? milliseconds : 30000;
	}

	public void setPrompt(byte prompt)
	{
		// `byte` is signed, so values 128 to 255 arrive negative and also fall back to 31.
		m_prompt = (prompt > 0)? prompt : (byte)31;
	}

	public void setSSLContextFactory(SSLContextFactory sslContextFactory)
	{
		m_SSLContextFactory = sslContextFactory;
	}

	public void setLocalAddress(String address)
	{
		m_localAddress = address;
	}

	public void setLocalPort(int port)
	{
		m_localPort = port;
	}
	
	public long getLastTS()
	{
		return m_lLastTS;
	}
	
	/**
	 * Does nothing if the host, port and password match the stored ones and a connection is up;
	 * otherwise it drops any old connection first. Any failure in the socket phase is recorded,
	 * followed by `disconnect`, and rethrown from the `finally` block.
	 */
	public void connect(String host, int port, String telnetPwd)
			throws TelnetException
	{
		if ((null == host) || (host.length() == 0))
			throw new IllegalArgumentException("Server address is not specified");
		
		synchronized(this)
		{
			if (host.equals(m_host) && (port == m_port) && StringUtils.compare(telnetPwd, m_pswd))
			{
				if (m_bConnected)
					return;
			}
			else
			{
				if(m_bConnected)
					disconnect();
	
				m_host = host;
				m_port = port;
				m_pswd = telnetPwd;
			}

			// Cleared so that an error from an earlier attempt does not make the `finally` block
			// below disconnect and throw.
			m_ConnectionError = null;
			
			InetAddress socketAddress;
			InetAddress localAddress = null;

			try
			{
				socketAddress = InetAddress.getByName(m_host);
			}
			catch(UnknownHostException ex)
			{
				// Resolution failures happen before the socket `try`, so they are recorded for
				// `getConnectionStatus` without a `disconnect`.
				throw m_ConnectionError = new TelnetException("Could not resolve host address: " + m_host, ex);
			}

			if(null != m_localAddress)
			{
				try
				{
					localAddress = InetAddress.getByName(m_localAddress);
				}
				catch(UnknownHostException ex)
				{
					throw m_ConnectionError = new TelnetException("Could not resolve local address: " + m_localAddress, ex);
				}
			}

			try
			{
				Socket socket = SocketFactory.createSocket(socketAddress, m_port, localAddress, m_localPort, m_timeout);
				
				if (m_iInputBufferSize > 0)
					socket.setReceiveBufferSize(m_iInputBufferSize);
				else
					m_iInputBufferSize = socket.getReceiveBufferSize();
				
				m_buff = new byte[m_iInputBufferSize];
				m_iPending = 0;
				
				// Bounds the handshake reads; a silent server produces an exception whose "timed
				// out" message `composeError` maps to a timeout error.
				socket.setSoTimeout(m_timeout);
				
				m_transport = new TcpTransport(socket);
				
				m_out = m_transport.getOutputStream();
				m_in = m_transport.getInputStream();
				
				m_bStopReading = false;

				// A first line of exactly "STARTTLS\r\n" upgrades the stream to TLS 1.2 in client
				// mode, after which the next line is read over TLS.
				String s = readConnectionResponse(false);
				if(s.equals("STARTTLS\r\n"))
				{
					m_transport.setEnabledProtocols(new String[]{ "TLSv1.2" });
					m_transport.setUseClientMode(true);
					m_transport.startTls(getSSLSocketFactory());
					
					// read another line when using STARTTLS
					s = readConnectionResponse(false);
				}

				// Skips banner lines ending in CRLF until "CONNECTED" arrives; the 100th such line
				// throws. A chunk that ends without CRLF (e.g. one ending in "> ") ends the loop
				// as the server prompt. Once TLS is active, any line other than DENIED/CONNECTED
				// fails at once.
				for(int i=0; ; s=readConnectionResponse(false))
				{
					if(s.equals("DENIED\r\n"))
						throw new AccessDeniedException("Access denied error from proxy while connecting to " + m_host + ":" +  m_port);
					
					if(s.equals("CONNECTED\r\n"))
					{
						// Reads on to the prompt; prompt-byte detection is enabled here.
						s = readConnectionResponse(true);
						break;
					}
					
					if (m_transport.isTls())
					{
						throw new ConnectionException("Invalid response after STARTTLS while connecting to Conference Server at " + m_host + ":" +  m_port + " - " + s);
					}
					
					if(! s.endsWith("\r\n"))
						break;
					
					i++;
					if (i >= 100)
						throw new ConnectionException("Invalid response while connecting to Conference Server at " + m_host + ":" +  m_port + " - " + s);
				}

				// The password is quoted. Only the invalid-password reply is checked here, because
				// a missing password is reported later as the reply to the prompt command.
				if(null != m_pswd)
				{
					send(PASSWORD_ + QUOTE + m_pswd + QUOTE + LF);
					s = readConnectionResponse(false);
					
					if(s.indexOf(ERROR_INVALID_PASSWORD) >= 0)
						throw new InvalidPasswordException("Invalid Password error from Conference Server at " + m_host + ":" +  m_port);
				}
	
				// The reply may already end with the new prompt byte, so the read also stops on
				// it.
				send(PROMPT_ + String.valueOf(m_prompt) + LF);
				s=readConnectionResponse(true);

				if(s.startsWith("ERROR"))
				{
					if(s.indexOf(ERROR_PASSWORD_REQUIRED) >= 0)
						throw new InvalidPasswordException("Password Required error from Conference Server at " + m_host + ":" +  m_port);
					
					throw new CommandFailureException("Error while setting telnet prompt to CS at " + m_host + ":" +  m_port, s);
				}

				// Replies to the unit-separator and unicode commands are read but not checked.
				send("unit-separator " + String.valueOf(m_separator) + LF);
				s=readConnectionResponse(true);

				if(m_bUnicode)
				{
					send("unicode on\n");
					s=readConnectionResponse(true);
				}
				
				// If `onConnect` throws, the catch below records the error and the `finally` block
				// disconnects, which resets this flag.
				m_bConnected = true;
				
				onConnect();
				
				// With the handshake done, the reader thread may block without limit while waiting
				// for server output.
				socket.setSoTimeout(0);
				
				m_reader = new ResponseReader();
			}
			catch(Throwable e)
			{
				// `Throwable` is caught so that any failure, including a subclass error from
				// `onConnect`, goes through `composeError` and the `finally` disconnect.
				m_ConnectionError = composeError(e, "connecting to CS");
			}
			finally
			{
				if(m_ConnectionError != null)
				{
					disconnect();
					throw m_ConnectionError;
				}
			}
		}
	}

	public void connectAsynchronously(final String host, final int port,
			final String telnetPwd)
	{
		connectAsynchronously(host, port, telnetPwd, null, null);
	}


	/**
	 * Runs `connect` on a daemon thread that does not keep the JVM alive, and logs failures at
	 * FINE. An exception from `onSuccess` reaches the same handler, so `onFailure` runs then too;
	 * exceptions from `onFailure` are swallowed.
	 */
	public void connectAsynchronously(final String host, final int port,
															final String telnetPwd, final Runnable onSuccess, final Runnable onFailure)
	{
		Thread connectionThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					connect(host, port, telnetPwd);
					if (null != onSuccess)
						onSuccess.run();
				} catch (Throwable e)
				{
					logger.log(Level.FINE, "Asynchronous connect failed", e);
					if (null != onFailure)
					{
						try
						{
							onFailure.run();
						} catch (Throwable e2)
						{
						}
					}
				}
			}
		}, "Asynchronous CS connection thread");
		
		connectionThread.setDaemon(true);
		connectionThread.start();
	}

	public ConnectionStatus getConnectionStatus()
	{
		synchronized (this)
		{
			if (m_bConnected)
				return new ConnectionStatus(ConnectionStatus.State.CONNECTED, m_transport.isTls());
			// Carries the last recorded error, which is null after a clean disconnect.
			return new ConnectionStatus(ConnectionStatus.State.DISCONNECTED, m_ConnectionError);
		}
	}
	
	public void disconnect()
	{
		disconnect(null);
	}
	
	/**
	 * Stops the reader and then closes the transport, calling `onDisconnect` while the monitor is
	 * held. A non-null cause replaces the recorded error.
	 */
	public void disconnect(Exception cause)
	{
		synchronized(this)
		{
			m_bStopReading = true;
			
			if(null != m_reader)
			{
				m_reader.stop();
				m_reader = null;
			}
			
			if(null != m_transport)
			{
				try { m_transport.close(); } catch(IOException ex) {}
				m_transport = null;
				m_out = null;
				m_in = null;
			}

			onDisconnect();
			
			m_bConnected = false;

			DEBUG_HEADER_TO = null;
			DEBUG_HEADER_FROM = null;
			
			if(null != cause)
			{
				m_ConnectionError = new TelnetException("Connection terminated due to error", cause);
			}
		}
	}
	
	protected abstract void internalRead()
			throws TelnetException;

	protected abstract void onConnect()
			throws TelnetException;

	protected abstract void onDisconnect();
	
	/**
	 * Fills `m_buff` from offset 0 until the data ends in CRLF or "> ", or in the prompt byte when
	 * `checkNewPrompt` is set. `&&` binds tighter than `||`, so the prompt test applies even after
	 * a single byte, e.g. a lone byte 31. Bytes are decoded with the platform charset. EOF after
	 * some data yields `AccessDeniedException` if that data contains "Access Denied"; EOF with no
	 * data means the connection was lost.
	 */
	private String readConnectionResponse(boolean checkNewPrompt)
		throws TelnetException
	{
		int iTotalLen = 0;
		
		try
		{
			for(;;)
			{
				int iReadLen = m_in.read(m_buff, iTotalLen, m_iInputBufferSize - iTotalLen);
			
				if(iReadLen < 0)
				{
					if(iTotalLen > 0)
					{
						String sTemp = new String(m_buff, 0, iTotalLen);
						if (sTemp.indexOf(ACCESS_DENIED) >= 0)
							throw new AccessDeniedException("Access Denied error from Conference Server at " + m_host + ":" + m_port);

						throw new ConnectionException("Invalid response (end of data was detected before expected) from Conference Server at " + m_host + ":" + m_port);
					}

					throw new ConnectionException("Connection to Conference Server at " + m_host + " has been lost");
				}
				
				iTotalLen += iReadLen;
	
				if((iTotalLen > 1) && 
					(
						((m_buff[iTotalLen-2] == '\r') && (m_buff[iTotalLen-1] == '\n')) ||
						((m_buff[iTotalLen-2] == '>') && (m_buff[iTotalLen-1] == ' '))
					) ||
					(checkNewPrompt && (m_buff[iTotalLen-1] == m_prompt))
				)
				{
					break;
				}
			}
		}
		catch(IOException ex)
		{
			throw new TelnetException("IO error while receiving data from Conference Server at " + m_host, ex);
		}
		return new String(m_buff, 0, iTotalLen);
	}
	
	/**
	 * Returns the text before the next prompt byte, with one trailing CRLF or LF stripped, or
	 * returns null once `m_bStopReading` is set. For example, a leftover of "OK\r\n" + prompt +
	 * "NEXT" returns "OK" and keeps "NEXT". A leftover without a prompt byte seeds the builder,
	 * and reading continues.
	 */
	protected String readSingleResponse()
			throws TelnetException
	{
		StringBuilder sb = null;
		String sRet = null;

		if(null != m_sLeftover)
		{
			int idx = m_sLeftover.indexOf(m_prompt);
			if(idx < 0)
			{
				sb = new StringBuilder(m_sLeftover);
				m_sLeftover = null;
			}
			else
			{
				sRet = m_sLeftover.substring(0, idx);
				m_sLeftover = m_sLeftover.substring(++idx);
				
				if(0 == m_sLeftover.length())
					m_sLeftover = null;
			}
		}

		if(null == sRet)
		{
			if(null == sb)
				sb = new StringBuilder();
			
			try
			{
				for(;;)
				{
					if(m_bStopReading)
						return null;
					
					// New bytes land after any pending partial UTF-8 bytes kept from the last
					// read.
					int iReadLen = m_in.read(m_buff, m_iPending, m_iInputBufferSize - m_iPending);
				
					if(iReadLen < 0)
						throw new ConnectionException("Connection to Conference Server at " + m_host + " has been lost");

					iReadLen += m_iPending;
					// In unicode mode, a split multi-byte character is held back and moved to the
					// front of the buffer. For example, a read that ends in 0xE2 0x82 keeps 2
					// bytes pending. Without unicode mode, the platform charset decodes every
					// byte.
					m_iPending = m_bUnicode ? incompleteTail(m_buff, iReadLen) : 0;
					iReadLen -= m_iPending;
					sRet = m_bUnicode ? new String(m_buff, 0, iReadLen, StandardCharsets.UTF_8) : new String(m_buff, 0, iReadLen);
					System.arraycopy(m_buff, iReadLen, m_buff, 0, m_iPending);

					int idx = sRet.indexOf(m_prompt);
					if(idx >= 0)
					{
						sb.append(sRet.substring(0, idx));

						// Any text after the prompt byte may hold further responses; the leftover
						// path returns them on later calls.
						m_sLeftover = sRet.substring(idx + 1);
						if(0 == m_sLeftover.length())
							m_sLeftover = null;
						
						break;
					}

					sb.append(sRet);
				}
			}
			catch(IOException ex)
			{
				throw new TelnetException("IO error while receiving data from Conference Server at " + m_host, ex);
			}
			
			sRet = sb.toString();
		}

		if(sRet.endsWith("\r\n"))
			sRet = sRet.substring(0, sRet.length() - 2);
		else if(sRet.endsWith(LF))
			sRet = sRet.substring(0, sRet.length() - 1);
		
		return sRet;
	}

	/**
	 * Empty or null data is ignored. If there is no stream, it reconnects to the stored target, or
	 * throws `IllegalStateException` if `connect` was never called. The stream is copied under the
	 * monitor but written outside it. The data is always sent as UTF-8.
	 */
	protected void send(String sData)
			throws TelnetException
	{
		if(null != sData && sData.length() > 0)
		{
			OutputStream out;
			synchronized(this)
			{
				if(null == m_out)
				{
					if(null == m_host)
					{
						throw new IllegalStateException("Connect should be called before sending any data");
					}

					connect(m_host, m_port, m_pswd);
				}
				out = m_out;
			}
			
			try
			{
				out.write(sData.getBytes("UTF-8"));
				out.flush();

				// the password itself is kept out of the debug output
				if(m_bDebug && (!sData.equals("\n") || (0 == m_iDebugExcludeCategories)))
					dumpHeader(false, sData.startsWith(PASSWORD_) ? PASSWORD_ + QUOTE + "****" + QUOTE + LF : sData);
			}
			catch(IOException ex)
			{
				throw new TelnetException("IO error while sending data to Conference Server at " + m_host, ex);
			}
		}
	}

	/**
	 * The prefix uses the simple class name, e.g. "com.x.Foo" gives "Foo -> host:port: ". `bFrom`
	 * chooses the inbound or outbound form.
	 */
	protected void dumpHeader(boolean bFrom, String sData)
	{
		if(null == DEBUG_HEADER_TO)
		{
			String sName = getClass().getName();
			int ind = sName.lastIndexOf('.');
			if(ind > 0)
			{
				sName = sName.substring(++ind);
			}

			DEBUG_HEADER_TO = sName + " -> " + m_host + ":" + m_port + ": ";
			DEBUG_HEADER_FROM = m_host + ":" + m_port + " -> " + sName + ": ";
		}
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(bFrom ? DEBUG_HEADER_FROM : DEBUG_HEADER_TO);
		sb.append(sData);
		
		if(sData.endsWith(LF))
			DebugHelper.writeDebugMessage(sb.toString());
		else
			DebugHelper.writeDebugMessage(sb.toString());
	}
	
	/**
	 * Passes a `TelnetException` through unchanged. The socket and SSL types are checked before
	 * the generic `IOException` branch because each of them is an `IOException`. Timeouts are
	 * recognised only by "timed out" in the message, ignoring case.
	 */
	protected TelnetException composeError(Throwable e, String op)
	{
		if (e instanceof TelnetException)
			return (TelnetException) e;
		
		String sOperationTag = op + " at " + m_host + ":" + m_port;		
		if(e instanceof ConnectException)
		{
			return new ConnectionException("Conference Server is not running error while " + sOperationTag, e);
		}
		
		if(e instanceof NoRouteToHostException)
		{
			return new ConnectionException("Conference Server machine unavailable error while " + sOperationTag, e);
		}

		if(e instanceof BindException)
		{
			return new ConnectionException("Cannot bind to local address " + m_localAddress + " while " + sOperationTag, e);
		}

		if(e instanceof SSLException)
		{
			return new TelnetException("SSL error while " + sOperationTag, e);
		}
		
		if(e instanceof IOException)
		{
			String sMsg = e.getMessage();
			if (null != sMsg && sMsg.toLowerCase(Locale.ROOT).indexOf("timed out") >= 0)
				return new ConnectionException("Timed out while " + sOperationTag, e);
			
			return new TelnetException("IO error while " + sOperationTag, e);
		}
		
		return new TelnetException("Error while " + sOperationTag, e);
	}
	
	public void setUnicode(boolean bValue)
	{
		m_bUnicode = bValue;
	}
	
	public void setUnitSeparator(byte separator)
	{
		m_separator = (separator > 0)? separator : (byte) 28;
	}
	
	public void setDebug(boolean bDebug)
	{
		if(bDebug && (null == m_sdf))
		{
			// Created once, on the first enable.
			m_sdf = new SimpleDateFormat("MMM d yyyy HH:mm:ss.SSS", Locale.US);
		}
		
		m_bDebug = bDebug;
	}
	
	public void setDebugExcludeCategories(int iCategories)
	{
		m_iDebugExcludeCategories = iCategories;
	}

	/**
	 * Scans back at most 3 bytes, skipping continuation bytes (10xxxxxx), and at the first lead
	 * byte returns its distance from the end if the sequence needs more bytes than that, otherwise
	 * 0. For example, with ... 0xE2 0x82 the scan reaches 0xE2 at i=2, which needs 3 bytes, so it
	 * returns 2. A trailing ASCII byte gives 0.
	 */
	private static int incompleteTail(byte[] buff, int len)
	{
		for(int i = 1; i <= 3 && i <= len; i++)
		{
			int b = buff[len - i] & 0xFF;
			if((b & 0xC0) == 0x80)
				continue;
			if((b & 0xE0) == 0xC0)
				return (i < 2) ? i : 0;
			if((b & 0xF0) == 0xE0)
				return (i < 3) ? i : 0;
			if((b & 0xF8) == 0xF0)
				return (i < 4) ? i : 0;
			return 0;
		}
		return 0;
	}

	/**
	 * Keeps one context for the whole class and rebuilds it when none exists or when this
	 * instance's factory differs from the one that built it. An instance without a factory reuses
	 * whatever context is cached, and throws only if none exists yet.
	 */
	private SSLSocketFactory getSSLSocketFactory()
	{
		synchronized (TelnetCommunicate.class)
		{
			if (null == sslContext || (null != m_SSLContextFactory && sslContextSource != m_SSLContextFactory))
			{
				if (null == m_SSLContextFactory)
				{
					throw new IllegalStateException("SSLContextFactory must be set in order to create SSLEngine");
				}

				sslContext = m_SSLContextFactory.createSSLContext();
				sslContextSource = m_SSLContextFactory;
			}
			
			return sslContext.getSocketFactory();
		}
	}

}
