package com.calmelio.ctm.cs.telnet;

import com.calmelio.ctm.cs.telnet.errors.AccessDeniedException;
import com.calmelio.ctm.cs.telnet.errors.CommandFailureException;
import com.calmelio.ctm.cs.telnet.errors.ConnectionException;
import com.calmelio.ctm.cs.telnet.errors.InvalidPasswordException;
import com.calmelio.ctm.cs.telnet.errors.TelnetException;
import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.net.SSLContextFactory;
import com.calmelio.ctm.nio.channels.AbstractPacketParser;
import com.calmelio.ctm.nio.channels.CompletionStatus;
import com.calmelio.ctm.nio.channels.NIOChannel;
import com.calmelio.ctm.nio.channels.NIOSocketConnector;
import com.calmelio.ctm.nio.channels.Packet;
import com.calmelio.ctm.nio.channels.PacketParser;
import com.calmelio.ctm.nio.channels.PacketReadListener;
import com.calmelio.ctm.nio.channels.StringPacket;
import com.calmelio.ctm.nio.channels.WriteAndReadListener;
import com.calmelio.ctm.nio.channels.WriteListener;
import com.calmelio.ctm.util.DebugHelper;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;

/**
 * This class implements telnet connection with CS using NIO channels
 */
public class NIOTelnetCommunicate extends NIOSocketConnector implements ITelnetCommunicate
{
	protected static class RequestStatus extends CompletionStatus
	{
		String[] response;


		void complete(String[] resp, Exception e)
		{
			if (null == e)
				complete();
			else
				completeWithError(e);

			response = resp;
		}
	}

	/**
	 * Parser to use as connecting response parser (when establishing new connection, while it is still not considered as
	 * CONNECTED). Splits CS responses at line ends, at "> " and at the prompt byte.
	 */
	private final PacketParser connectionResponseParser = new AbstractPacketParser()
	{
		protected Packet[] doParse(ByteBuffer data) throws IOException
		{
			ArrayList<Packet> packets = new ArrayList<Packet>();
			if (null != data)
			{
				int start = data.position(), end;				
				byte curr, prev = 0;
				while (data.hasRemaining())
				{
					curr = data.get();
					if (0 == curr)
					{
						start = data.position();
						continue;
					}
					
					if (13 == curr || 62 == curr)
					{
						prev = curr;
						continue;
					}

					// match for CR/LF
					if (10 == curr)
					{
						end = (13 == prev ? data.position() - 2 : data.position() - 1);
					}
					// match for space (' ') after '>' byte
					else if (32 == curr && 62 == prev)
					{
						end = data.position();
					}
					// special match for prompt end
					else if (prompt == curr)
					{
						end = data.position() - 1;
					}
					else
					{
						prev = 0;
						continue;
					}

	                    packets.add(new StringPacket(data, start, end, "UTF-8"));
					prev = 0;
					start = data.position();
				}

				if (start != data.position())
					data.position(start);
			}
			return packets.toArray(new Packet[0]);
		}
	};


	/**
	 * Parser splitting read data into packets at the prompt byte.
	 */
	protected final class ResponseParser extends AbstractPacketParser
	{
		private int count;
		private ArrayList<Packet> packets;
        
        
        public ResponseParser()
        {
            count = 0;
            packets = new ArrayList<Packet>();
        }
        
        public ResponseParser(int count)
        {
            this.count = count;
            packets = new ArrayList<Packet>(count);
        }


		protected Packet[] doParse(ByteBuffer data) throws IOException
		{
			Packet[] ret = null;
			if (null != data)
			{
				int start = data.position();
                int parsed = packets.size();

                byte b;
                while(data.hasRemaining() && (0==count || parsed<count))
                {
                    b = data.get();
                    if (b==prompt)
                    {
                        int end = data.position()-1;
                        while(end>start && (((b = data.get(end-1))==13) || b==10))
				{
                            end--;
				}
                        
                        packets.add(new StringPacket(data, start, end, "UTF-8"));
                        parsed++;
                        start = data.position();
                    }
                }

                // restore position if needed
				if (start != data.position())
					data.position(start);

                if (packets.isEmpty())
                {
                    if (0==count)
                        ret = new Packet[0];
                }
                else
                if (0==count || count==parsed)
                {
                    ret = packets.toArray(new Packet[0]);
                    packets.clear();
                }
			}
			return ret;
		}
	}


	/**
	 * Logger object for this class
	 */
	protected final static Logger logger = Logger.getLogger(NIOTelnetCommunicate.class.getPackage().getName());

	/**
	 * Byte to use as telnet prompt for CS
	 */
	protected byte prompt = (byte)31;


	/**
	 * Byte to use as telnet unit separator for CS
	 */
	protected byte unitSeparator = (byte)28;


	/**
	 * Whether unicode is expected from CS or not.
	 */
	protected boolean unicode = false;

	/**
	 * Debug information switch.
	 */
	protected boolean debug = false;

	/**
	 * Debug categories to exclude
	 */
	protected int debugExcludeCategories = 256;

	/**
	 * Internal pointer to SSL context factory to use for opening encrypted communication using under-layer SSL protocol
	 */
	private SSLContextFactory sslContextFactory;

	/**
	 * Telnet password to use during connect
	 */
	private String telnetPwd;
	
	/**
	 * Line separator to use while dumping data
	 */
	private static String SEP_LINE = System.getProperty("line.separator");

	/**
	 * SSL context to use for secure SSL communication with the remote host
	 */
	private static SSLContext sslContext;

	/**
	 * SSL context factory the shared SSL context was created from
	 */
	private static SSLContextFactory sslContextSource;
	
	/**
	 * Whether current connection with CS is secured or not
	 */
	private volatile boolean secured = false;

	/**
	 * Cached header for sent debug data
	 */
	private String DEBUG_HEADER_TO;

	/**
	 * Cached header for received debug data
	 */
	private String DEBUG_HEADER_FROM;


	/**
	 * {@inheritDoc}
	 */
	public void setPrompt(byte prompt)
	{
		this.prompt = prompt > 0 ? prompt : (byte)31;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSSLContextFactory(SSLContextFactory sslContextFactory)
	{
		this.sslContextFactory = sslContextFactory;
	}


	/**
	 * {@inheritDoc}
	 */
	public void setUnicode(boolean bValue)
	{
		unicode = bValue;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setUnitSeparator(byte separator)
	{
		this.unitSeparator = separator > 0 ? separator : (byte)28;
	}


	/**
	 * {@inheritDoc}
	 */
	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDebugExcludeCategories(int categories)
	{
		debugExcludeCategories = categories;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getServerAddress()
	{
		return socketAddress;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getServerPort()
	{
		return socketPort;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getTelnetPwd()
	{
		return telnetPwd;
	}



	/**
	 * {@inheritDoc}
	 */
	public ConnectionStatus getConnectionStatus()
	{
		ConnectionState state = getConnectionState();
		TelnetException telnetError = null;

		Exception error = state.getError();
		if (null != error)
			telnetError = composeError(error, null);

		switch (state.getState())
		{
			case CONNECTING:
				return new ConnectionStatus(ConnectionStatus.State.CONNECTING);
			case CONNECTED:
				return new ConnectionStatus(ConnectionStatus.State.CONNECTED, secured);
			case DISCONNECTING:
				return new ConnectionStatus(ConnectionStatus.State.DISCONNECTING, telnetError);
			case DISCONNECTED:
				return new ConnectionStatus(ConnectionStatus.State.DISCONNECTED, telnetError);
			default:
				return null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void connect(String sAddress, int iPort, String sTelnetPwd) throws TelnetException
	{
		telnetPwd = sTelnetPwd;

		try
		{
			super.connect(sAddress, iPort);
		}
		catch (Throwable e)
		{
			throw composeError(e, "connecting to CS");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void connectAsynchronously(String sAddress, int iPort, String sTelnetPwd)
	{
		connectAsynchronously(sAddress, iPort, sTelnetPwd, null, null);
	}

	/**
	 * {@inheritDoc}
	 */
	public void connectAsynchronously(String sAddress, int iPort, String sTelnetPwd, Runnable onSuccess, Runnable onFailure)
	{
		telnetPwd = sTelnetPwd;
		super.connectAsynchronously(sAddress, iPort, onSuccess, onFailure);
	}

	/**
	 * {@inheritDoc}
	 */
	public void disconnect(Exception cause)
	{
		super.initiateDisconnect(cause);	
	}


	/**
	 * {@inheritDoc}
	 */
	public String[] read(PacketParser parser) throws TelnetException
	{
		try
		{
			return doRead(parser, false);
		}
		catch (RuntimeException e)
		{
			throw new TelnetException("Error while performing read operation with CS" + buildAddressTag(" at "), e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(String data) throws TelnetException
	{
		try
		{
			doWrite(data, false);
		}
		catch (RuntimeException e)
		{
			throw new TelnetException("Error while performing write operation with CS" + buildAddressTag(" at "), e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String[] writeAndRead(String data, PacketParser parser) throws TelnetException
	{
		try
		{
			return doWriteAndRead(data, parser, false);
		}
		catch (RuntimeException e)
		{
			throw new TelnetException("Error while performing write/read operation with CS" + buildAddressTag(" at "), e);
		}
	}


	/**
	 * {@inheritDoc}
	 */
	protected void afterConnect() throws TelnetException
	{
		try {
			// read any initial response from CS
			String[] response;
			boolean repeat = true;
			while (repeat && null == status.getError())
			{
				response = doRead(connectionResponseParser, true);
				for (int i = 0; i < response.length; i++)
				{
					if (response[i].equals("STARTTLS"))
					{
						// connecting using secure communication
						socketChannel.startSSL(createSSLEngine());
						secured = true;
					}
					else
					if (response[i].equals("DENIED"))
					{
						throw new AccessDeniedException("Access denied error from proxy while connecting to CS" + buildAddressTag(" at "));
					}
					else
					if (response[i].equals("CHANNELID"))
					{
						doWrite("CS\n", true);
					}
					else
					if (response[i].equals("CONNECTED"))
					{
					}
					else
					if (response[i].endsWith("> ")) // Connected to 127.0.0.1 (127.0.0.1)> 
					{
						repeat = false;
						break;
					}
					else
					if (response[i].equals("Access Denied"))
					{
						throw new AccessDeniedException("Access denied error while connecting to CS" + buildAddressTag(" at "));
					}
				}
			}

			// now, complete login procedure
			if (null == status.getError())
			{
				if (null != telnetPwd && telnetPwd.length() > 0)
				{
					// setting pwd
					response = doWriteAndRead("password " + telnetPwd + "\n", connectionResponseParser, true);
					if (response[0].startsWith("ERROR 33:"))
					{
						throw new InvalidPasswordException("Invalid Password error while connecting to CS" + buildAddressTag(" at "));
					}
				}

				// now, setting telnet prompt
				response = doWriteAndRead("prompt " + String.valueOf(prompt) + "\n", connectionResponseParser, true);
				if (response[0].startsWith("ERROR 32"))
				{
					throw new InvalidPasswordException("Password Required error while connecting to CS" + buildAddressTag(" at "));
				}
				else
				if (response[0].startsWith("ERROR"))
				{
					throw new CommandFailureException(
						"Error while setting telnet prompt to CS" + buildAddressTag(" at "),
						response[0]);
				}

				// now, setting unit separator
				doWriteAndRead("unit-separator " + String.valueOf(unitSeparator) + "\n", connectionResponseParser, true);

				if (unicode)
				{
					doWriteAndRead("unicode on\n", connectionResponseParser, true);
				}
			}
		}
		catch (Throwable e)
		{
			throw composeError(e, "connecting to CS");
		}
	}


	/**
	 * {@inheritDoc}
	 */
	protected void beforeDisconnect(Exception error)
	{
		// clear cached debug messages
		DEBUG_HEADER_TO = DEBUG_HEADER_FROM = null;
	}

	/**
	 * Returns socket channel
	 */
	protected NIOChannel getSocketChannel()
	{
		return socketChannel;
	}


	/**
	 * Dump message sent to CS
	 */
	protected void dumpSentData(String data)
	{
		if (null == DEBUG_HEADER_TO)
			DEBUG_HEADER_TO = name + " -> " + socketAddress + ":" + socketPort + ": ";

			StringBuilder sb = new StringBuilder();
		sb.append(DEBUG_HEADER_TO);
		// the password itself is kept out of the debug output
			sb.append(data.startsWith("password ") ? "password ****\n" : data);
		DebugHelper.writeDebugMessage(sb.toString());
		}

	/**
	 * Dump message received from CS
	 */
	protected void dumpReceivedData(String[] data)
	{
		if (null!= data)
	{
			if (null == DEBUG_HEADER_FROM)
				DEBUG_HEADER_FROM = socketAddress + ":" + socketPort + " -> " + name + ": ";

			StringBuilder sb = new StringBuilder();
			sb.append(DEBUG_HEADER_FROM);
			for (int i=0; i<data.length; i++)
		{
				sb.append(data[i]);
				// add separator, if needed
				if (sb.charAt(sb.length()-1) != '\n')
					sb.append(SEP_LINE);
		}
			DebugHelper.writeDebugMessage(sb.toString());
	}
	}

	/**
	 * Create and return telnet error "wrapper" for the given error
	 * 
	 * @param error error to create wrapper TelnetException for
	 * @param op optional string description of performed operation, which failed
	 * @return TelenetException instance holding information about the provided error
	 */
	protected TelnetException composeError(Throwable error, String op)
	{
		// no need to compose error if already done
		if (error instanceof TelnetException)
			return (TelnetException)error;

		String sOperationTag = (null != op ? op : "communicating with CS") + buildAddressTag(" at ");

		if (error instanceof ConnectException)
		{
			// connection timed out
			String msg = error.getMessage();
			if (null!= msg && msg.startsWith("Connection timed out"))
			return new ConnectionException(
					"Timed out while " + sOperationTag,
					error);

			// message which we use for all other causes
			return new ConnectionException(
					"Conference Server is not running error while " + sOperationTag, error);
		}
		else
		if (error instanceof NoRouteToHostException)
		{
			return new ConnectionException(
					"Conference Server machine unavailable error while " + sOperationTag, error);
		}
		else
		if (error instanceof BindException)
		{
			return new ConnectionException(
					"Cannot bind to local address " + localAddress + " while " + sOperationTag, error);
		}
		else
		if (error instanceof SSLException)
		{
			return new TelnetException("SSL error while " + sOperationTag, error);
		}
		else
		if (error instanceof IOException)
		{
			return new TelnetException("IO error while " + sOperationTag, error);
		}
		else
		{
			return new TelnetException("Error while " + sOperationTag, error);
		}
	}


	/**
	 * Reads data from CS and returns it, as listed by the parser.
	 * 
	 * @param parser parser to use for retrieving the data as list of string values
	 * @param connecting whether to perform read without checking for connected status (during connection establishment)
	 * @return array of string values read/retrieved
	 * @throws TelnetException when read operation fails or we are disconnected while read attempt
	 */
	protected String[]doRead(PacketParser parser, boolean connecting) throws TelnetException
	{
		// obtain socket channel reference
		NIOChannel channel = null;
		synchronized (status)
		{
			if (connecting ||
				getConnectionState().getState() == ConnectionState.State.CONNECTED)
				channel = socketChannel;
		}
		
		if (null != channel)
		{
			final RequestStatus requestStatus = new RequestStatus();
			synchronized (requestStatus)
			{
				channel.requestRead(parser, new PacketReadListener()
				{
					public void onReadCompleted(Packet[] packets)
				{
					String[] response = new String[packets.length];
					for (int i=0; i<packets.length; i++)
					{
						response[i] = packets[i].getString();
					}

					synchronized (requestStatus)
					{
						requestStatus.complete(response, null);
						requestStatus.notify();
					}
				}

				public void onReadError(Packet[] packets, Throwable error)
				{
					logger.log(Level.FINE, "Asynchronous read failed", error);

					// construct partial response from the parsed packets
					String[] response;
					if (null != packets && packets.length > 0)
					{
						response = new String[packets.length];
						for (int i=0; i<packets.length; i++)
						{
							response[i] = packets[i].getString();
						}
					}
					else
					{
						response = new String[0];
					}

					synchronized (requestStatus)
					{
						requestStatus.complete(response, composeError(error, "reading from CS"));
						requestStatus.notify();
					}
				}
				});

				// wait until completion occurs
				waitForCompletion(requestStatus);
			}

			// check for error
			Throwable error = requestStatus.getError();
			if (null != error)
			{
				throw composeError(error, "reading from CS");
			}
			else
			{
				// debug, if needed
				dumpReceivedData(requestStatus.response);

				return requestStatus.response;
			}
		}
		else
		{
			throw new ConnectionException("Connection with CS" + buildAddressTag(" at ") + " has not been established (or has been lost)");
		}
	}

	/**
	 * Writes the given data to CS.
	 * 
	 * @param data data to write to CS.
	 * @param connecting whether to perform write without checking for connected status (during connection establishment)
	 * @throws TelnetException when write operation fails or we are disconnected while write attempt
	 */
	protected void doWrite(final String data, boolean connecting) throws TelnetException
	{
		// obtain socket channel reference
		NIOChannel channel = null;
		synchronized (status)
		{
			if ( connecting ||
				getConnectionState().getState() == ConnectionState.State.CONNECTED)
				channel = socketChannel;
		}
		
		if (null != channel)
		{
			final RequestStatus requestStatus = new RequestStatus();
			synchronized (requestStatus)
			{
				channel.requestWrite(wrapForWrite(data), new WriteListener()
				{
					public void onWriteCompleted(ByteBuffer src)
				{
					synchronized (requestStatus)
					{
						requestStatus.complete(null, null);
						requestStatus.notify();
					}
				}

				public void onWriteError(ByteBuffer src, Throwable error)
				{
					logger.log(Level.FINE, "Asynchronous write failed", error);

					synchronized (requestStatus)
					{
						requestStatus.complete(null, composeError(error, "writing to CS"));
						requestStatus.notify();
					}
				}
				});

				// dump sent data, if needed
				dumpSentData(data);

				// wait until completion occurs
				waitForCompletion(requestStatus);
			}

			// check for error
			Throwable error = requestStatus.getError();
			if (null != error)
			{
				throw composeError(error, "writing to CS");
			}
		}
		else
		{
			throw new ConnectionException("Connection with CS" + buildAddressTag(" at ") + " has not been established (or has been lost)");
		}
	}

	/**
	 * Writes the given data, then reads and returns CS response to it.
	 * 
	 * @param data data to write to CS.
	 * @param parser parser to use for retrieving the data as list of string values
	 * @param connecting whether to perform write under the connecting state
	 * @return array of string values read/retrieved
	 * @throws TelnetException when write operation fails or we are disconnected while write attempt
	 */
	protected String[] doWriteAndRead(final String data, final PacketParser parser, boolean connecting) throws TelnetException
	{
		// obtain socket channel reference
		NIOChannel channel = null;
		synchronized (status)
		{
			if ( connecting ||
				getConnectionState().getState() == ConnectionState.State.CONNECTED)
				channel = socketChannel;
		}
		
		if (null != channel)
		{
			final RequestStatus requestStatus = new RequestStatus();
			synchronized (requestStatus)
			{
				channel.requestWriteAndRead(wrapForWrite(data), parser, new WriteAndReadListener()
				{
					public void onWriteAndReadCompleted(ByteBuffer src, Packet[] packets)
				{
					String[] response = new String[packets.length];
					for (int i=0; i<packets.length; i++)
					{
						response[i] = packets[i].getString();
					}

					synchronized (requestStatus)
					{
						requestStatus.complete(response, null);
						requestStatus.notify();
					}
				}

				public void onWriteAndReadError(ByteBuffer src, Packet[] packets, Throwable error)
				{
					logger.log(Level.FINE, "Asynchronous write/read failed", error);

					String[] response;
					if (null != packets && packets.length > 0)
					{
						response = new String[packets.length];
						for (int i=0; i<packets.length; i++)
						{
							response[i] = packets[i].getString();
						}
					}
					else
					{
						response = new String[0];
					}

					synchronized (requestStatus)
					{
						requestStatus.complete(response, composeError(error, "communicating with CS"));
						requestStatus.notify();
					}
				}
				});

				// dump sent data, if needed
				dumpSentData(data);

				// wait until completion occurs
				waitForCompletion(requestStatus);
			}

			// check for error
			Throwable error = requestStatus.getError();
			if (null != error)
			{
				throw composeError(error, "communicating with CS");
			}
			else
			{
				// dump received data, if needed
				dumpReceivedData(requestStatus.response);

				return requestStatus.response;
			}
		}
		else
		{
			throw new ConnectionException("Connection with CS" + buildAddressTag(" at ") + " has not been established (or has been lost)");
		}
	}



	/**
	 * Takes given string, converts it into ByteBuffer using UTF-8 and returns it.
	 */
	private ByteBuffer wrapForWrite(String data)
	{
		try
	{
			return ByteBuffer.wrap(data.getBytes("UTF-8"));
			}
		catch (IOException e)
			{
			// really, unexpected
			throw new RuntimeException("Unexpected IO error", e);
			}
		}

	/**
	 * Creates and returns new SSLEngine instance to use for encrypted communication
	 * 
	 * @return newly created SSLEngine for encrypted communication
	 * @throws IllegalStateException if SSL context factory has not been set for this SocketClient yet
	 */
	private SSLEngine createSSLEngine()
	{
		SSLContext context;
			synchronized (NIOTelnetCommunicate.class)
			{
				if (null == sslContext || (null != sslContextFactory && sslContextSource != sslContextFactory))
				{
					if (null == sslContextFactory)
						throw new IllegalStateException("SSLContextFactory must be set in order to create SSLEngine");

					sslContext = sslContextFactory.createSSLContext();
					sslContextSource = sslContextFactory;
			  }
				context = sslContext;
		   }

		// create the engine and initialize it in client mode
		SSLEngine sslEngine = context.createSSLEngine();
		
		sslEngine.setEnabledCipherSuites(new String[] {
			"TLS_RSA_WITH_AES_128_CBC_SHA",
			"TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
			"TLS_DHE_DSS_WITH_AES_128_CBC_SHA"
		});
		sslEngine.setEnabledProtocols(new String[] {"TLSv1.2"});
		sslEngine.setUseClientMode(true);

		return sslEngine;
	}

}
