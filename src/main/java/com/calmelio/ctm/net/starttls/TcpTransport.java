package com.calmelio.ctm.net.starttls;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TCP transport service that provides basic TCP transport service, plus support
 * of TLS.
 * 
 * <p>
 * 
 * There are several classes of TCP transport. To allow transport to be used
 * regardless what its source, accepted or connected, TLS or TCP or HTTP
 * tunneling, they should be accessed through a common interface. Since the
 * transport can alter its state to secured, this interface need to support the
 * upgrading of tcp to secure. It is up to the caller to make sure upgrading is
 * happening at the right time.
 * 
 * <p>
 * 
 * One of the methods to provide secure transport is to use STARTTLS procedure.
 * So the interface needs to support switching from insecure mode to secure
 * mode. Note that the caller is responsible for making sure TCP is ready for
 * pending handshake. This interface provides no synchronization between pending
 * clear text traffic and pending handshake and assume caller will take care of
 * this.
 * 
 * <p>
 * 
 * With TCP connection, the InputStream and OutputStream are used exclusively
 * for its duration. There can only be one of each, one for input and one for
 * output. When SSL/TLS is invoked, the same socket InputStream and OutputStream
 * are used. SSLSocket creates a layer on the current InputStream and
 * OutputStream which means all function calls default to SSLSocket's and the
 * underlying InputStream and OutputStream are not used directly any more.
 * 
 * <p>
 * 
 * The way to solve this is to build dual stage InputStream and OutputStream and
 * they will allow the original IO and associated threads to move on.
 */
public class TcpTransport
{
	private final Socket socket;
	private SSLSocket sslSocket = null;

	private final DualInputStream input;
	private final DualOutputStream output;


	/**
	 * Create an TCP transport service. The transport service is initially not
	 * secured. At this point, if TLS is desired, startTls() can be called. Note
	 * that STARTTLS negotiation must be done with TCP in clear mode.
	 * 
	 * @param socket
	 * 
	 */
	public TcpTransport(Socket socket) throws IOException
	{
		this.socket = socket;
		//Default cipher suites, protocols, etc
		cipherSuites = new String[]{ "TLS_RSA_WITH_AES_128_CBC_SHA", "TLS_DHE_RSA_WITH_AES_128_CBC_SHA", "TLS_DHE_DSS_WITH_AES_128_CBC_SHA"};
		protocols = new String[]{"TLSv1.2"};

		input = new DualInputStream(this.socket.getInputStream());
		output = new DualOutputStream(this.socket.getOutputStream());
	}


	/**
	 * After this object is destroy, the socket will be closed.
	 */
	protected void finalize() throws Throwable
	{
		this.close();

		super.finalize();
	}


	/**
	 * Close the transport connection. Once closed, the connection cannot be
	 * open. A new TcpTransport is required to establish a new connection.
	 * <p>
	 * This call will bomb out transport. Caller is responsible for making sure
	 * transport is in good state.
	 * <p>
	 * Should only be called from one thread.
	 */
	public void close() throws IOException
	{
		IOException ex = null;

		if (sslSocket != null)
		{
			try
			{
				sslSocket.close();
			}
			catch (IOException ioex)
			{
				ex = ioex;
			}
		}
		else
		if (socket != null)
		{
			try
			{
				socket.shutdownOutput();
			}
			catch (IOException ignore)
			{
			}

			try
			{
				socket.shutdownInput();
			}
			catch (IOException ignore)
			{
			}

			try
			{
				socket.close();
			}
			catch (IOException ioex)
			{
				ex = ioex;
			}
		}

		

		if (input != null)
		{
			try
			{
				input.close();
			}
			catch (IOException ioex)
			{
				ex = ioex;
			}
		}

		if (output != null)
		{
			try
			{
				output.close();
			}
			catch (IOException ioex)
			{
				ex = ioex;
			}
		}

		if (ex != null)
			throw ex;
	}


	/**
	 * Gain access to the input stream of the transport.
         *
         * @return InputStream connected to socket
	 */
	public InputStream getInputStream()
	{
		return input;
	}


	/**
	 * @see getInputStream
         *
         * @return Provides output stream attached to socket
	 */
	public OutputStream getOutputStream()
	{
		return output;
	}


	/**
	 * Gain access to the socket.
         *
         * @return Provides socket
	 */
	public Socket getSocket()
	{
		return socket;
	}



	// Used by SSLSocket
	//
	private boolean needClientAuth = false;

	public void setNeedClientAuth(boolean need)
	{
		needClientAuth = need;
	}

	public boolean getNeedClientAuth()
	{
		return needClientAuth;
	}


	// Used by SSLSocket
	//
	private boolean useClientMode = true;

        /**
        *
        *@param mode if true,operates in client mode
        */
	public void setUseClientMode(boolean mode)
	{
		useClientMode = mode;
	}
        /**
        *
        *@return true if operates in client mode
        */
	public boolean getUseClientMode()
	{
		return useClientMode;
	}


	// Used by SSLSocket
	//
	private String[] cipherSuites = null;

        /**
        *
        *@param suites enabled cipher suites to use in a connection 
        */
	public void setEnabledCipherSuites(String[] suites)
	{
		cipherSuites = (String[])suites.clone();
	}
        /**
        *
        *@return cipher suites enabled for connection
        */
	public String[] getEnabledCipherSuites()
	{
		return (String[])cipherSuites.clone();
	}


	// Used by SSLSocket
	//
	private String[] protocols = null;

        /**
        *
        *@param protocols enabled protocols to use in a connection
        */
	public void setEnabledProtocols(String[] protocols)
	{
		this.protocols = (String[])protocols.clone();
	}
        /**
        *
        *@return protocols enabled
        */
	public String[] getEnabledProtocols()
	{
		return (String[])protocols.clone();
	}


	// Used to block waiting for handshake to complete.
	protected volatile boolean waitForHandShake = false;
        private class HandShakeCompletion implements HandshakeCompletedListener {


		public void handshakeCompleted(HandshakeCompletedEvent e)
		{
			waitForHandShake = false;
		}
	}


	/**
	 * Set the transport to secured mode.
	 * <p>
	 * Blocks until the TLS handshake is complete.
         *@param sslFactory the SSL Socket Factory to use to place in secured mode
	 */
	public void startTls(SSLSocketFactory sslFactory) throws IOException
	{
		sslSocket = (SSLSocket)sslFactory.createSocket(
			this.socket,
			this.socket.getInetAddress().getHostName(),
			this.socket.getPort(),
			true
		);

		waitForHandShake = true;

		sslSocket.addHandshakeCompletedListener(new HandShakeCompletion());
		sslSocket.setEnabledCipherSuites(cipherSuites);
		sslSocket.setEnabledProtocols(protocols);
		sslSocket.setNeedClientAuth(needClientAuth);
		sslSocket.setUseClientMode(useClientMode);
		sslSocket.startHandshake();

		try
		{
			while (waitForHandShake)
				Thread.sleep(10);
		}
		catch (InterruptedException ie)
		{
			Thread.currentThread().interrupt();
			InterruptedIOException iioe = new InterruptedIOException("Fail to wait for TLS handshake to complete");
			iioe.initCause(ie);
			throw iioe;
		}

		// Bind secured InputStream and OutputStream
		input.switchToSecondaryInput(sslSocket.getInputStream());
		output.switchToSecondaryOutput(sslSocket.getOutputStream());
	}

        /**
        *
        *@return true if transport is in secured mode
        */
	public boolean isTls()
	{
		return null != sslSocket;
	}
}
