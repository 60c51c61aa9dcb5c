package com.calmelio.ctm.xmlapi;

import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.net.SSLContextFactory;
import com.calmelio.ctm.net.SSLContextFactoryImpl;
import com.calmelio.ctm.nio.channels.BytePacket;
import com.calmelio.ctm.nio.channels.CompletionStatus;
import com.calmelio.ctm.nio.channels.NIOSocketChannel;
import com.calmelio.ctm.nio.channels.NIOSocketConnector;
import com.calmelio.ctm.nio.channels.Packet;
import com.calmelio.ctm.nio.channels.PacketParser;
import com.calmelio.ctm.nio.channels.PacketReadListener;
import com.calmelio.ctm.nio.channels.WriteListener;
import com.calmelio.ctm.nio.connectors.ITCPConnectorSink;
import com.calmelio.ctm.nio.connectors.ITCPConnectorSrc;
import com.calmelio.ctm.nio.connectors.TCPAccess;
import com.calmelio.ctm.nio.connectors.TCPListener;
import com.calmelio.ctm.nio.helpers.SimpleStreamParser;
import com.calmelio.ctm.nio.helpers.XMLStreamParser;
import com.calmelio.ctm.nio.selectors.SelectorMgrFactory;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.XmlBuilder;
import com.calmelio.ctm.util.XmlUtils;
import com.calmelio.ctm.xmlapi.errors.XMLAPIAccessDeniedException;
import com.calmelio.ctm.xmlapi.errors.XMLAPICommandFailureException;
import com.calmelio.ctm.xmlapi.errors.XMLAPIHandlerException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Represents base class to handle the XML API communication with CTI server or RVCL proxy.
 */
public abstract class XMLAPIHandler {
	public static final String[] DEFAULT_SSL_CIPHERS = {
		"TLS_RSA_WITH_AES_128_CBC_SHA",
		"TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
		"TLS_DHE_DSS_WITH_AES_128_CBC_SHA"
	};
	public static final String[] DEFAULT_SSL_PROTOCOLS = { "TLSv1.2" };
	protected static final String LF = System.getProperty("line.separator");
	
	protected boolean m_bDebug;
	protected boolean m_bForceTLS;
	protected String m_sName;
	protected String m_sLocalAddress;
	protected String m_sRemoteAddress;
	protected int m_iLocalPort;
	protected int m_iRemotePort;
	protected int m_iTimeout = 30000;
	private AtomicInteger m_iLastRequestID;
	private SSLContextFactory m_SSLContextFactory;
	private XMLReader m_XmlReader;
	protected XmlUtils.MessageParser m_MessageParser;
	private IXMLNotificationConsumer m_EventListener;
	private Map<Integer, RequestStatus> m_Requests;
	private XMLAPIConnector m_Connector;
	private XMLAPIListener m_Listener;
	private byte[] m_MessageFooter;
	private byte[] m_MessageHeader;
	private boolean m_bBase64Pwd;
	protected String[] m_SSLCiphers = DEFAULT_SSL_CIPHERS;
	protected String[] m_SSLProtocols = DEFAULT_SSL_PROTOCOLS;
	protected volatile boolean m_bConnected;

	
	/**
	 * Constructs instance of the class. If <CODE>bInitiateConnection</CODE> set to true, it will
	 * initiate connection request to the CTI server or proxy. Otherwise, it will only wait
	 * for connect/disconnect events from socket.
	 * 
	 * @param bInitiateConnection specifies whether this instance of the class is initiating connection
	 * (<CODE>true</CODE>) or listens for incoming connection (<CODE>false</CODE>)
	 * @param notificationConsumer unsolicited messages subscriber
	 */
	protected XMLAPIHandler(boolean bInitiateConnection, IXMLNotificationConsumer notificationConsumer) {
		setName(null);
		if (bInitiateConnection) {
			m_Connector = new XMLAPIConnector();
			m_Connector.setName(m_sName);
		} else {
			m_Listener = new XMLAPIListener();
			m_Listener.setName(m_sName);
			m_Listener.setTimeout(30000);
		}
		m_EventListener = notificationConsumer;
		m_Requests = new HashMap<Integer, XMLAPIHandler.RequestStatus>(4);
		m_MessageParser = getXMLMessageParser();
		
		try {
			m_MessageHeader = buildMessageHeader(null, null);
			// Closing tag of the root element
			m_MessageFooter = ("</" + getXMLRootElementName() + ">").getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			//that should never happen!
		}
		initializeXMLReader();

		m_iLastRequestID = new AtomicInteger();
	}
	
	/**
	 * Sets SelectorManagerFactory to use for selectors creation. 
	 * 
	 * @param factory selector manager factory
	 */
	public void setSelectorMgrFactory(SelectorMgrFactory factory) {
		if (null != m_Connector) {
			m_Connector.setSelectorManager(factory.getSelectorManager());
		} else {
			m_Listener.setSelectorManager(factory.getSelectorManager());
		}
	}
	
	/**
	 * Sets SSLContextFactory to create new SSLEngine (appropriate SSLContext will be created by the factory)
	 * during TLS handshaking. 
	 * 
	 * @param sslContextFactory SSLContextFactory to create new instance of SSLContext
	 */
	public void setSSLContextFactory(SSLContextFactory sslContextFactory) {
		m_SSLContextFactory = sslContextFactory;
	}

	/**
	 * Enables writing messages to the debug stream.
	 *
	 * @param debug specifies whether debug should be enabled
	 */
	public void setDebug(boolean debug) {
		m_bDebug = debug;
		if (null != m_Listener) {
			m_Listener.setDebug(debug);
		}
	}

	/**
	 * Sets address/port to use for creation of outbound or binding for inbound socket. 
	 * @param address address/port to bind to. If it is null then default address/port will be used
	 */
	public void setLocalAddress(NetAddress address) {
		if (null != address) {
			m_sLocalAddress = address.getHost();
			m_iLocalPort = address.getPort();
		} else {
			m_sLocalAddress = null;
			m_iLocalPort = 0;
		}
		if (null != m_Connector) {
			m_Connector.setLocalAddress(m_sLocalAddress);
			m_Connector.setLocalPort(m_iLocalPort);
		} else {
			m_Listener.setAddress(m_sLocalAddress);
			m_Listener.setPort(m_iLocalPort);
		}
	}
	
	/**
	 * Sets time out value to wait for connection and sending/receiving of a message. If value is not set
	 * or set to 0, default value of 30 seconds will be used.
	 * 
	 * @param iSeconds timeout in seconds
	 */
	public void setTimeout(int iSeconds) {
		m_iTimeout = iSeconds > 0 ? iSeconds * 1000 : 30000;
		if (null != m_Connector) {
			m_Connector.setTimeout(m_iTimeout);
		} else {
			m_Listener.setTimeout(m_iTimeout);
		}
	}
	
	/**
	 * Force handler to initiate TLS connection.
	 * 
	 * @param bForceTLS when true, handler is forced to initiate TLS connection. If it is false,
	 * connection will be established without TLS encryption or negotiate it with the server
	 * (depending upon its version)
	 */
	public void setForceTLS(boolean bForceTLS) {
		m_bForceTLS = bForceTLS;
	}
	
	/**
	 * XMLAPIHandler will encode password with Base64 encoder.
	 * 
	 * @param bBase64Pwd whether Base64 encoding should be used
	 */
	public void setBase64Pwd(boolean bBase64Pwd) {
		m_bBase64Pwd = bBase64Pwd;
	}
	
	/**
	 * Sets list of SSL ciphers in the order of preference.
	 * 
	 * @param ciphers list of cipher names
	 */
	public void setSSLCiphers(List<String> ciphers) {
		m_SSLCiphers = null != ciphers && ciphers.size() > 0
				? ciphers.toArray(new String[0])
				: DEFAULT_SSL_CIPHERS;
	}
	
	/**
	 * Sets list of SSL protocols in the order of preference.
	 * 
	 * @param protocols list of protocol names
	 */
	public void setSSLProtocols(List<String> protocols) {
		m_SSLProtocols = null != protocols && protocols.size() > 0
				? protocols.toArray(new String[0])
				: DEFAULT_SSL_PROTOCOLS;
	}
	/**
	 * Starts connection with XML server or proxy at specified <CODE>address</CODE> and <CODE>port</CODE>.
	 * 
	 * @param address XML server or proxy address.
	 * @param port XML server or proxy port.
	 */
	public void connect(String address, int port) throws XMLAPIHandlerException {
		internalConnect(address, port);
	}
	
	/**
	 * Starts connection with XML server or proxy at specified <CODE>address</CODE> and <CODE>port</CODE>.
	 * 
	 * @param sAddress XML server or proxy address.
	 * @param iPort XML server or proxy port.
	 * @param sAccount ReACD account configured on the server
	 * @param pwd ReACD password
	 */
	public void connect(String sAddress, int iPort, String sAccount, char[] pwd) throws XMLAPIHandlerException {
		m_MessageHeader = buildMessageHeader(sAccount, pwd);
		internalConnect(sAddress, iPort);
	}
	
	/**
	 * Disconnects from XML server or proxy - closes socket, stops listening threads and clears all queued
	 * outgoing messages.
	 */
	public void disconnect() {
		if (null != m_Connector) {
			m_Connector.disconnect();
		} else {
			if (ConnectionStatus.State.CONNECTED == m_Listener.getConnectionStatus().getConnectionState()) {
				beforeDisconnect(null);
			}
			m_Listener.stopListening();
		}
	}
	
	/**
	 * Starts asynchronous reconnection to XML server or proxy.
	 */
	public void reconnect() {
		if (null != m_Connector) {
			m_Connector.reconnectAsynchronously();
		} else {
			m_Listener.startListening(false);
		}
	}
	
	/**
	 * Checks current connection status.
	 * 
	 * @return connection status
	 */
	public ConnectionStatus getConnectionStatus() {
		ConnectionStatus status;
		
		if (null != m_Connector) {
			status = m_Connector.getConnectionStatus();
		} else {
			status = m_Listener.getConnectionStatus();
		}
		if (status.getConnectionState() == ConnectionStatus.State.CONNECTED && !m_bConnected) {
			return new ConnectionStatus(ConnectionStatus.State.CONNECTING);
		}
		return status;
	}
	
	/**
	 * Returns timestamp of the last socket IO operation.
	 * @return timestamp of the last socket IO operation
	 */
	public long getLastTS() {
		long timestamp = 0; 
		if (null != m_Connector) {
			timestamp = m_Connector.getLastTS();
		} else {
			timestamp = m_Listener.getLastTS();
		}
		return timestamp;
	}
	
	/**
	 * Asynchronously sends <CODE>message</CODE> to the server adding header and footer before sending.
	 * Errors that occur while sending are not reported to the caller.
	 * To receive response, <CODE>IXMLResponseHandler</CODE> should generally be implemented by the user of API
	 * and method <CODE>send(XMLRequest, IXMLResponseHandler)</CODE> should be used. 
	 * 
	 * @param message XML message
	 * @throws XMLAPIHandlerException
	 */
	public void send(AbstractOutgoingXMLMessage message) throws XMLAPIHandlerException {
		byte[] bytes = prepareMessage(message, false);
		
		if (null != m_Connector) {
			m_Connector.send(bytes, null);
		} else {
			m_Listener.send(bytes, null);
		}
	}
	
	/**
	 * Synchronously sends <CODE>request</CODE> to the server adding header and footer before sending.
	 * If response is not received within preset timeout - exception will be thrown, as well as it will
	 * happen if error occurred while receiving response. 
	 * 
	 * @param request XML request
	 * @return XML response
	 * @throws XMLAPIHandlerException
	 */
	public XMLResponse send(XMLRequest request) throws XMLAPIHandlerException {
		byte[] bytes = prepareMessage(request, true);
		RequestStatus requestStatus = new RequestStatus();
		Integer key = Integer.valueOf(request.getRequestID());
		synchronized (m_Requests) {
			m_Requests.put(key, requestStatus);
		}
		if (null != m_Connector) {
			m_Connector.send(bytes, requestStatus);
		} else {
			m_Listener.send(bytes, requestStatus);
		}
		synchronized (m_Requests) {
			m_Requests.remove(key);
		}
		Throwable error = requestStatus.getError();
		if (null != error) {
			throw translateError(error);
		}
		if (requestStatus.isCompleted()) {
			XMLResponse response = requestStatus.response;
			validateResponse(request, response);
			return response;
		}
		// TODO Attempt to cancel the request? If it will finally send it and ignore response?
		throw new XMLAPIHandlerException("Timed out while waiting for response from server" + buildAddressTag(" at "));
	}

	/**
	 * Asynchronously sends request to the server adding header and footer before sending.
	 * It waits for the response asynchronously and in case of receiving it, passes response to <CODE>responseHandler</CODE>.
	 * It might happen that some error occurred on one of the stages - while preparing or sending the request or
	 * while receiving response or processing it. In this case exception will be created having notification about
	 * error and will be passed to the <CODE>responseHandler</CODE> too.
	 * <CODE>IXMLResponseHandler</CODE> should be implemented for every request.
	 * 
	 * @param request XML request
	 * @param responseHandler response handler
	 */
	public void send(XMLRequest request, IXMLResponseHandler responseHandler)  {
		byte[] bytes = prepareMessage(request, true);
		if (null != responseHandler) {
			RequestStatus requestStatus = new RequestStatus();
			requestStatus.partByPart = true;
			Integer key = Integer.valueOf(request.getRequestID());
			synchronized (m_Requests) {
				m_Requests.put(key, requestStatus);
			}
			if (null != m_Connector) {
				m_Connector.send(bytes, requestStatus);
			} else {
				m_Listener.send(bytes, requestStatus);
			}
			processResponsePart(request, requestStatus, responseHandler);
		} else {
			if (null != m_Connector) {
				m_Connector.send(bytes, null);
			} else {
				m_Listener.send(bytes, null);
			}
		}
	}
	
	/**
	 * Disconnects from XML server or proxy closes socket, stops listening threads and clears all queued
	 * outgoing messages. If <CODE>error</CODE> is specified, its description will be used on the stage of
	 * reporting disconnect reason.
	 * 
	 * @param error error that triggered disconnect
	 */
	public void disconnect(Exception error) {
		if (null != m_Connector) {
			m_Connector.initiateDisconnect(error);
		} else {
			if (ConnectionStatus.State.CONNECTED == m_Listener.getConnectionStatus().getConnectionState()) {
				beforeDisconnect(error);
			}
			m_Listener.initiateDisconnect(error);
		}
	}
	
	/**
	 * Returns XMLMessageParser instance used to parse specific messages of the particular
	 * XML API protocol. 
	 * 
	 * @return XMLMessageParser instance
	 */
	protected abstract XmlUtils.MessageParser getXMLMessageParser();
	
	protected abstract String getXMLAPIVersion();

	protected abstract String getXMLRootElementName();

	protected String getMessageHeader() {
		return new String(m_MessageHeader, java.nio.charset.StandardCharsets.UTF_8);
	}

	protected String getMessageFooter() {
		return new String(m_MessageFooter, java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * Returns XML method Register (<CODE>bRegister</CODE> = <CODE>true</CODE>) or Unregister
	 * (<CODE>bRegister</CODE> = <CODE>false</CODE>) for all notifications.
	 * First one is generally invoked after connection is established and second one before connection closing.
	 * 
	 * @param bRegister if <CODE>true</CODE>, it should return Register command.
	 * Otherwise it should return Unregister command.
	 * @return Register/Unregister for all notifications command
	 */
	protected abstract XMLRequest getRegUnregForNotificationsRequest(boolean bRegister);

	/**
	 * Returns first message to be sent over TLS proxy connection.
	 * 
	 * @return proxy channel ID message for TLS proxy or null for non-TLS connection
	 */
	protected abstract Packet getProxyChannelIDMessage();
	
	/**
	 * Returns line separator to use during XML messages formatting
	 * @return line separator
	 */
	protected String getLineSeparator() {
		return null;
	}
	
	/**
	 * Performs some actions that should be done after connection with remote host is established.
	 * Often it includes registration for receiving notifications. However sometimes, it is not
	 * necessary depending upon some additional information returned by the remote party or by
	 * the network as a result of preparing for connection.
	 */
	protected void afterConnect() throws XMLAPIHandlerException {
		m_iLastRequestID.set(0);
		m_bConnected = true;
		if (null != m_EventListener) {
			XMLRequest request = getRegUnregForNotificationsRequest(true);
			if (null != request) {
				send(request);
			}
			// Notify the listener AFTER sending register for notifications request,
			// because there are no guarantees listener will send something immediately.
			m_EventListener.onConnectionEstablished();
		}
	}

	/**
	 * Performs some actions that should be done after connection with remote host is closed.
	 * Mostly used to notify user about disconnection and clear all waiting requests to
	 * avoid "timed out" state.
	 */
	protected void afterDisconnect(Exception error) {
		m_bConnected = false;
		if (null != m_EventListener) {
			clearPendingRequests(error);
			m_EventListener.onConnectionLost(error);
		} else  {
			clearPendingRequests(error);
		}
	}

	/**
	 * Performs some actions that should be done before connection with remote host is closed.
	 * Mostly used for unregistering from notifications request.
	 */
	protected void beforeDisconnect(Exception error) {
		if (null != m_EventListener) {
			XMLRequest request = getRegUnregForNotificationsRequest(false);
			if (null != request) try {
				send(request, null);
			} catch (Throwable t) {
				// Ignore all, since that is a last chance to send a message
			}
		}
	}

	protected String buildAddressTag(String prexif) {
		if (null != m_sRemoteAddress) {
			if (m_iRemotePort > 0) {
				return prexif + m_sRemoteAddress + ":" + m_iRemotePort;
			}
			return prexif + m_sRemoteAddress;
		}
		return "";
	}
	
	protected boolean checkReturnValue(String sReturnValue) {
		if (null != sReturnValue && sReturnValue.equals("OK")) {
			return true;
		}
		return false;
	}
	
	protected PacketParser getStreamParser() {
		return new XMLStreamParser(getXMLRootElementName());
	}
	
	protected void initializeXMLReader() {
		try {
            m_XmlReader = XMLReaderFactory.createXMLReader();
            try {
                // Do not resolve external entities from received data
                m_XmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                m_XmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // Parser does not support disabling external entities
            }
            m_XmlReader.setContentHandler(m_MessageParser);
			m_XmlReader.setErrorHandler(m_MessageParser);
        } catch (SAXException e) {
            // Next line should never happen
            throw new RuntimeException("Error while initializing XML parser", e);
        }
	}

	protected void parseXMLData(byte[] data) {
		try {
			m_XmlReader.parse(new InputSource(new ByteArrayInputStream(data)));
		} catch (Throwable t) {
			DebugHelper.logger.log(Level.SEVERE, m_sName + ": error while processing XML message from the server" + buildAddressTag(" at "), t);
		}
	}
	
	/**
	 * Translates specific errors to instances of XMLAPIHandlerException to have one
	 * unified exception on the user level. 
	 * 
	 * @param error original <CODE>Throwable</CODE> instance
	 * @return special exception for the user
	 */
	protected XMLAPIHandlerException translateError(Throwable error) {
		if (null != error) {
			if (error instanceof XMLAPIHandlerException) {
				return (XMLAPIHandlerException) error;
			}
			if (error instanceof ConnectException) {
				// A connection timeout can be reported as ConnectException
				String msg = error.getMessage();
				if (null != msg && msg.startsWith("Connection timed out")) {
					return new XMLAPIHandlerException("Timed out while connecting" + buildAddressTag(" to "), error);
				} 
				return new XMLAPIHandlerException("Server is not running error while connecting" + buildAddressTag(" to "), error);
			} else if (error instanceof NoRouteToHostException) {
				// No route to host can occur as a result of the following:
				// 1. Host unreachable
				// 2. If a router can't talk to another router that should be able to get packets to the host, 
				//    it will send an ICMP Host Unreachable message back. When a router knows something is broken,
				//    it will not embark on useless packet tossing.
				return new XMLAPIHandlerException("Machine unavailable error while connecting" + buildAddressTag(" to "), error);
			} else if (error instanceof BindException) {
				return new XMLAPIHandlerException("Cannot bind to local address " + m_sLocalAddress + " while connecting" + buildAddressTag(" to "), error);
			} else if (error instanceof SSLException) {
				return new XMLAPIHandlerException("SSL error while communicating with server" + buildAddressTag(" at "), error);
			} else if (error instanceof IOException) {
				String msg = error.getMessage();
				if (msg != null && msg.startsWith("Connection closed by the peer")) {
					return new XMLAPIHandlerException("Connection" + buildAddressTag(" to ") + " was closed by the peer", error);
				}
				return new XMLAPIHandlerException("IO error while communicating with server" + buildAddressTag(" at "), error);
			} else {
				// Other error, like NullPointerException
				return new XMLAPIHandlerException("Error while communicating with server" + buildAddressTag(" at "), error);
			}
		}
		return null;
	}

	protected void setName(String name) {
		if (null != name) {
			m_sName = name;
		} else {
			String sName = getClass().getName();
			m_sName = sName.substring(sName.lastIndexOf('.') + 1);
		}
		if (null != m_Connector) {
			m_Connector.setName(m_sName);
		} else if (null != m_Listener) {
			m_Listener.setName(m_sName);
		}
	}
	
	SSLContext getSSLContext() {
		SSLContextFactory contextFactory = m_SSLContextFactory;
		if (null != contextFactory) {
			return contextFactory.createSSLContext();
		}
		return SSLContextFactoryImpl.createDefaultSSLContext();
	}

	
	SSLEngine createSSLEngine(String sHost, int iPort) {
		SSLEngine sslEngine = getSSLContext().createSSLEngine(sHost, iPort);
		sslEngine.setEnabledCipherSuites(m_SSLCiphers);
		sslEngine.setEnabledProtocols(m_SSLProtocols);
		if (null != m_Connector) {
			sslEngine.setUseClientMode(true);
		} else {
			sslEngine.setUseClientMode(false);
			sslEngine.setNeedClientAuth(true);
		}
		return sslEngine;
	}

	void onDataReceived(byte[] data) {
		parseXMLData(data);
		for (XmlUtils.Message message: m_MessageParser.removeMessages()) {
			if (null != message) {
				switch(message.getMessageType()) {
					case Notification:
						if (null != m_EventListener) {
							XMLNotification notification = (XMLNotification) message;
							notification.setMessage(data);
							m_EventListener.onNotificationReceived(notification);
						}
						break;
					case Response:
						XMLResponse response = (XMLResponse) message;
						response.setMessage(data);
						Integer key = Integer.valueOf(response.getRequestID());
						RequestStatus requestStatus;
						synchronized (m_Requests) {
							requestStatus = m_Requests.get(key);
						}
						if (null != requestStatus) {
							synchronized (requestStatus) {
								if (null == requestStatus.response) {
									requestStatus.response = response;
								} else {
									requestStatus.response.addResponsePart(response);
								}
								if (requestStatus.partByPart || requestStatus.response.isComplete()) {
									requestStatus.complete();
									requestStatus.notify();
								}
							}
						} else {
							String logMsg = m_sName + ": received " + response.getMessageName() + " from the server" + buildAddressTag(" at ") + ", but there is no request ID " + response.getRequestID() + " in a waiting queue";
							DebugHelper.logger.log(Level.WARNING, logMsg);
							DebugHelper.writeDebugMessage(logMsg);
						}
						break;
				}
			} else {
				String logMsg = m_sName + ": received not-supported XML message from the server" + buildAddressTag(" at ");
				DebugHelper.logger.log(Level.WARNING, logMsg);
				DebugHelper.writeDebugMessage(logMsg);
			}
		}
	}

	/**
	 * Utility method to process particular part of the synchronous XML response. After processing it is
	 * calling <CODE>handleXMLResponsePart</CODE> or <CODE>handleXMLResponseError</CODE> on <CODE>responseHandler</CODE>.
	 * 
	 * @param request original request that initialized the response
	 * @param requestStatus object that tracks the state of request processing
	 * @param responseHandler response handler
	 */
	void processResponsePart(XMLRequest request, RequestStatus requestStatus, IXMLResponseHandler responseHandler) {
		XMLResponse response = null;
		Throwable error;
		synchronized (requestStatus) {
			if (requestStatus.isCompleted()) {
				error = requestStatus.getError();
				if (null == error) {
					try {
						response = validateResponse(request, requestStatus.response);
					} catch (Throwable t) {
						// For example, an error return value
						error = t;
					}
				}
				if (null != response && !response.isComplete()) {
					requestStatus.reset();
					try {
						new ResponsePartHandler(request, requestStatus, responseHandler).start();
					} catch (Throwable t) {
						error = new XMLAPIHandlerException("Error while waiting for response on " + request.getMessageName(), t);
					}
				} else {
					synchronized (m_Requests) {
						m_Requests.remove(Integer.valueOf(request.getRequestID()));
					}
				}
			} else {
				synchronized (m_Requests) {
					m_Requests.remove(Integer.valueOf(request.getRequestID()));
				}
				error = new XMLAPIHandlerException("Timed out while waiting for response on " + request.getMessageName() + buildAddressTag(" from "));
			}
		}
		if (null != response) {
			responseHandler.handleXMLResponsePart(response);
		} else {
			responseHandler.handleXMLResponseError(translateError(error));
		}
	}
	
	private byte[] buildMessageHeader(String sAccount, char[] pwd) {
		XmlBuilder xml = new XmlBuilder();
		xml.setLineSeparator(getLineSeparator());
		xml.writeXML("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		String sRoot = getXMLRootElementName();
		xml.openNode(sRoot);
		xml.writeNode("Version", getXMLAPIVersion());
		if (null != sAccount) {
			xml.writeNode("Account", sAccount);
            if (m_bBase64Pwd && pwd != null && pwd.length > 0) {
                XMLAPIHelper.writeBase64EncodedValue("Password", new String(pwd), xml);
            } else {
                xml.writeNodeFromCharArray("Password", pwd);
            }
		}

		return xml.toByteArray();
	}
	
	private void clearPendingRequests(Exception error) {
		RequestStatus[] pendingRequests;
		synchronized(m_Requests) {
			pendingRequests = m_Requests.values().toArray(new RequestStatus[0]);
			m_Requests.clear();
		}
		for (RequestStatus requestStatus: pendingRequests) {
			synchronized (requestStatus) {
				requestStatus.completeWithError(error);
				requestStatus.notify();
			}
		}
	}

	private void internalConnect(String address, int port) throws XMLAPIHandlerException {
		m_sRemoteAddress = address;
		m_iRemotePort = port;
		if (null != m_Connector) {
			m_Connector.connectAsynchronously(address, port);
		} else {
			m_Listener.setAddress(m_sLocalAddress);
			m_Listener.setPort(m_iLocalPort);
			m_Listener.startListening(true);
		}
	}
	
	private byte[] prepareMessage(AbstractOutgoingXMLMessage message, boolean bCheckRequestID) {
		if (bCheckRequestID && message instanceof XMLRequest) {
			XMLRequest request = (XMLRequest) message;
			int iRequestID = request.getRequestID();
			if (0 == iRequestID) {
				iRequestID = m_iLastRequestID.incrementAndGet();
				if (iRequestID <= 0 || iRequestID >= Integer.MAX_VALUE) {
					m_iLastRequestID.set(0);
					if (iRequestID < 0) {
						iRequestID = m_iLastRequestID.incrementAndGet();
					}
				}
				request.setRequestID(iRequestID);
			}
		}
		byte[] messageHeader = m_MessageHeader;
		byte[] messageFooter = m_MessageFooter;
		byte[] messageBody = message.toByteArray();

		byte[] bytes = new byte[messageHeader.length + messageBody.length + messageFooter.length];
		System.arraycopy(messageHeader, 0, bytes, 0, messageHeader.length);
		System.arraycopy(messageBody, 0, bytes, messageHeader.length, messageBody.length);
		System.arraycopy(messageFooter, 0, bytes, messageHeader.length + messageBody.length, messageFooter.length);
		
		return bytes;
		
	}
	
	private XMLResponse validateResponse(XMLRequest request, XMLResponse response) throws XMLAPICommandFailureException {
		if (null != response) {
			String sReturnValue = response.getReturnValue();
			if (checkReturnValue(sReturnValue)) {
				return response;
			}
			String sError = "Received error response" + buildAddressTag(" from ");
			String sRequest;
			// The message header carries the account credentials, so only the request body is logged
			try {
				sRequest = new String(request.toByteArray(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				sRequest = new String(request.toByteArray());
			}
			// Insert a line separator between request and response if the request does not end with one
			String sResponse = response.toString();
			if (sRequest.endsWith(LF)) {
				DebugHelper.logger.log(Level.SEVERE, sError + LF + sRequest + sResponse);
			} else {
				DebugHelper.logger.log(Level.SEVERE, sError + LF + sRequest + LF + sResponse);
			}
			sError = response.getErrorDetails();
			if (null == sError) {
				sError = request.getMessageName() + " failed: " + sReturnValue;
			}
			throw new XMLAPICommandFailureException(null != sReturnValue ? sReturnValue : "null", sError);
		}
		throw new XMLAPICommandFailureException("null", "Received null response on " + request.getMessageName());
	}
	
	static class RequestStatus extends CompletionStatus {
		XMLResponse response;
		boolean partByPart; 
		
		@Override
		public void reset() {
			super.reset();
			response = null;
		}
	}
	
	static class ProxyMessageStatus extends CompletionStatus {
		Packet[] response;
	}
	
	class ResponsePartHandler extends Thread {
		
		private final XMLRequest request;
		private final RequestStatus requestStatus;
		private final IXMLResponseHandler responseHandler;
		
		ResponsePartHandler(XMLRequest request, RequestStatus requestStatus, IXMLResponseHandler responseHandler) {
			super(m_sName + "$ResponsePartHandler");
			this.request = request;
			this.requestStatus = requestStatus;
			this.responseHandler = responseHandler;
		}

		@Override
		public void run() {
			long timeout = m_iTimeout;
			long until = System.currentTimeMillis() + timeout;
			
			while (timeout > 0) {
				synchronized (requestStatus) {
					if (requestStatus.isCompleted()) {
						break;
					}
					try {
						requestStatus.wait(timeout);
						if (requestStatus.isCompleted()) {
							break;
						}
					} catch (InterruptedException e) {
						if (!requestStatus.isCompleted()) {
							requestStatus.completeWithError(e);
						}
						Thread.interrupted();
						break;
					}
				}
				timeout = until - System.currentTimeMillis();
			}
			
			processResponsePart(request, requestStatus, responseHandler);
		}
	}
	
	class XMLAPIConnector extends NIOSocketConnector {
		
		private boolean m_bTLS;

		protected void afterConnect() throws Exception {
			if (m_bForceTLS) {
				socketChannel.startSSL(XMLAPIHandler.this.createSSLEngine(socketAddress, socketPort));
				m_bTLS = true;
			}
			Packet proxyChannelID = XMLAPIHandler.this.getProxyChannelIDMessage();
			if (null != proxyChannelID) {
				// Proxy-server handshaking
				doProxyMessageExchange(proxyChannelID);
			}
			startReadingXML();
			XMLAPIHandler.this.afterConnect();
		}

		protected void beforeDisconnect(Exception error) {
			XMLAPIHandler.this.beforeDisconnect(error);
			XMLAPIHandler.this.afterDisconnect(error);
			m_bTLS = false;
		}

		@Override
		protected void initiateDisconnect(Exception error) {
			super.initiateDisconnect(error);
		}

		ConnectionStatus getConnectionStatus() {
			ConnectionState state = getConnectionState();
			// TODO Solve issue with clearing TLS indication (it is already applied)
			switch (state.getState()) {
				case CONNECTING:
					return new ConnectionStatus(ConnectionStatus.State.CONNECTING);
				case CONNECTED:
					return new ConnectionStatus(ConnectionStatus.State.CONNECTED, m_bTLS);
				case DISCONNECTING:
					return new ConnectionStatus(ConnectionStatus.State.DISCONNECTING, XMLAPIHandler.this.translateError(state.getError()));
				case DISCONNECTED:
					return new ConnectionStatus(ConnectionStatus.State.DISCONNECTED, XMLAPIHandler.this.translateError(state.getError()));
				default:
					// That should never happen
					return null;
			}
		}
		
		NIOSocketChannel getSocketChannel() {
			return socketChannel;
		}
		
		void send(final byte[] request, final RequestStatus requestStatus) {
			final NIOSocketChannel writeChannel = socketChannel;
			final String addressTag = buildAddressTag(" at ");
			ConnectionState state = getConnectionState();
			if (m_bConnected && state.getState() == ConnectionState.State.CONNECTED && null != writeChannel) {
				ByteBuffer bytes = ByteBuffer.wrap(request);
				if (null != requestStatus) {
					WriteListener lsnr = new WriteListener() {
						public void onWriteCompleted(ByteBuffer src) {
							debug(request);
						}
						public void onWriteError(ByteBuffer src, Throwable error) {
							synchronized (requestStatus) {
								requestStatus.completeWithError(new XMLAPIHandlerException("Error while sending request to the server" + addressTag, error));
								requestStatus.notify();
							}
						}
					};
					synchronized (requestStatus) {
						try {
							writeChannel.requestWrite(bytes, lsnr);
							waitForCompletion(requestStatus);
						} catch (RuntimeException e) {
							requestStatus.completeWithError(new XMLAPIHandlerException("Error while sending request to the server" + addressTag, e));
						}
					}
				} else {
					writeChannel.requestWrite(bytes, new WriteListener() {
						public void onWriteCompleted(ByteBuffer src) {
							debug(request);
						}
						public void onWriteError(ByteBuffer src, Throwable e) {
							// No requestStatus - should not generate exception
						}
					});
				}
			} else {
				if (null != requestStatus) {
					requestStatus.completeWithError(new XMLAPIHandlerException("No connection to server" + addressTag, state.getError()));
				}
			}
		}
		
		void debug(byte[] sent) {
			try {
				// The message header carries the account credentials, so it is not written to the debug output
				byte[] header = m_MessageHeader;
				int offset = null != header && sent.length >= header.length && Arrays.equals(Arrays.copyOf(sent, header.length), header) ? header.length : 0;
				DebugHelper.writeDebugMessage(XMLAPIHandler.this.m_sName, buildAddressTag(""), new String(sent, offset, sent.length - offset, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// Something wrong with UTF-8 support on the machine?
			}
		}

		void debug(Packet received) {
			try {
			DebugHelper.writeDebugMessage(buildAddressTag(""), XMLAPIHandler.this.m_sName, received.getString("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// Something wrong with UTF-8 support on the machine?
			}
		}
		
		private void doProxyMessageExchange(Packet proxyChannelID) throws Exception {
			boolean bRepeat = true;
			
			while (bRepeat && null == status.getError()) {
				Packet[] message = readProxyMessage(new SimpleStreamParser());
				for (int i = 0; i < message.length; i++) {
					String sResponse = message[i].getString("UTF-8");
					if (sResponse.equals("STARTTLS")) {
						if (!m_bTLS) {
							socketChannel.startSSL(XMLAPIHandler.this.createSSLEngine(socketAddress, socketPort));
							m_bTLS = true;
						}
					} else if (sResponse.equals("DENIED")) {
						throw new XMLAPIAccessDeniedException("Access denied error from proxy" + buildAddressTag(" at "));
					} else if (sResponse.equals("CHANNELID")) {
						writeProxyMessage(proxyChannelID);
					} else if (sResponse.startsWith("ERROR")) {
						throw new XMLAPIHandlerException("Error response from proxy" + buildAddressTag(" at ") + ": " + sResponse);
					} else if (sResponse.equals("CONNECTED")) {
						bRepeat = false;
						break;
					}
				}
			}
		}

		private Packet[] readProxyMessage(PacketParser parser) throws Exception {
			final String addressTag = buildAddressTag(" at ");
			final ProxyMessageStatus readStatus = new ProxyMessageStatus();
			
			PacketReadListener lsnr = new PacketReadListener() {
				public void onReadCompleted(Packet[] packets) {
					for (Packet packet: packets) {
						debug(packet);
					}
					synchronized (readStatus) {
						readStatus.response = packets;
						readStatus.complete();
						readStatus.notify();
					}
				}
				
				public void onReadError(Packet[] packets, Throwable error) {
					String sErrMsg = XMLAPIHandler.this.m_sName + ": asynchronous read from TCP proxy" + addressTag + " failed";
					if (null != packets) {
						for (Packet packet: packets) {
							debug(packet);
						}
					}
					DebugHelper.logger.log(Level.SEVERE, sErrMsg, error);
					synchronized (readStatus) {
						readStatus.response = packets;
						readStatus.completeWithError(new XMLAPIHandlerException(sErrMsg, error));
						readStatus.notify();
					}
				}
			};
			
			synchronized (readStatus) {
				socketChannel.requestRead(parser, lsnr);
				waitForCompletion(readStatus);
			}
			Throwable error = readStatus.getError();
			if (null != error) {
				throw XMLAPIHandler.this.translateError(error);
			}
			return readStatus.response;
		}
		
		private void writeProxyMessage(Packet message) throws Exception {
			final byte[] messageBytes = message.getBytes();
			final String addressTag = buildAddressTag(" at ");
			final ProxyMessageStatus writeStatus = new ProxyMessageStatus();
			WriteListener lsnr = new WriteListener() {
				public void onWriteCompleted(ByteBuffer src) {
					debug(messageBytes);
					synchronized (writeStatus) {
						writeStatus.complete();
						writeStatus.notify();
					}
				}
				public void onWriteError(ByteBuffer src, Throwable error) {
					String sErrMsg = XMLAPIHandler.this.m_sName + ": asynchronous write to TCP proxy" + addressTag + " failed";
					DebugHelper.logger.log(Level.SEVERE, sErrMsg, error);
					synchronized (writeStatus) {
						writeStatus.completeWithError(new XMLAPIHandlerException(sErrMsg, error));
						writeStatus.notify();
					}
				}
			};
			
			synchronized (writeStatus) {
				socketChannel.requestWrite(ByteBuffer.wrap(messageBytes), lsnr);
				waitForCompletion(writeStatus);
			}
			Throwable error = writeStatus.getError();
			if (null != error) {
				throw XMLAPIHandler.this.translateError(error);
			}
		}
		
		private void startReadingXML() {
			final PacketParser parser = XMLAPIHandler.this.getStreamParser();
			final NIOSocketChannel readChannel = socketChannel; 
			final String addressTag = buildAddressTag(" at ");
			readChannel.requestRead(parser, new PacketReadListener() {
				public void onReadCompleted(Packet[] packets) {
					for (Packet packet: packets) {
						debug(packet);
						XMLAPIHandler.this.onDataReceived(packet.getBytes());
					}
					// Continue reading from the same channel
					readChannel.requestRead(parser, this);
				}
				public void onReadError(Packet[] packets, Throwable error) {
					if (null != packets) {
						for (Packet packet: packets) {
							debug(packet);
							XMLAPIHandler.this.onDataReceived(packet.getBytes());
						}
					}
					if (getConnectionState().getState() == ConnectionState.State.CONNECTED && readChannel.equals(getSocketChannel())) {
						// Error happened, but channel was not closed - close it
						String sErrMsg = XMLAPIHandler.this.m_sName + ": asynchronous read from server" + addressTag + " failed";
						DebugHelper.logger.log(Level.SEVERE, sErrMsg, error);
						initiateDisconnect(new XMLAPIHandlerException(sErrMsg, error));
					}
					// else - if error occurred on already closing socket, reading will not start!
				}
			});
		}
	}
	
	class XMLAPIListener extends TCPListener implements ITCPConnectorSink {

		private ITCPConnectorSrc m_TCPConnectorSrc;
		private XMLAPIHandlerException m_ConnectionError;
		
		public void startListening(boolean bForce) {
			if (bForce || !isListening()) {
				try {
					startListening();
				} catch (Throwable e) {
					m_ConnectionError = XMLAPIHandler.this.translateError(e);
				}
			}
		}

		/* ITCPConnectorSink implementation */
		
		public void onChannelConnected(ITCPConnectorSrc src) {
			m_ConnectionError = null;
			ITCPConnectorSrc oldSrc = m_TCPConnectorSrc;
			if (null != oldSrc) {
				// Potentially should not happen
				oldSrc.disconnect(null);
			}
			m_TCPConnectorSrc = src;
			// afterConnect runs on a separate thread, not on the thread that is reading the connected channel
			Thread afterConnect = new Thread(new Runnable() {
				public void run() {
					try {
						XMLAPIHandler.this.afterConnect();
					} catch (Exception e) {
						initiateDisconnect(e);
					}
				}
			}, m_sName + "$afterConnect");
			afterConnect.setDaemon(true);
			afterConnect.start();
		}

		public void onChannelDisconnected(ITCPConnectorSrc src) {
			m_TCPConnectorSrc = null;
			Throwable error = src.getConnectionStatus().getConnectionError();
			if (null != error) {
				m_ConnectionError = XMLAPIHandler.this.translateError(error);
				XMLAPIHandler.this.afterDisconnect(m_ConnectionError);
			} else {
				XMLAPIHandler.this.afterDisconnect(null);
			}
		}

		public void onPacketReceived(ITCPConnectorSrc src, Packet packet) {
			XMLAPIHandler.this.onDataReceived(packet.getBytes());
		}
		
		/* TCPListener implementation */

		protected TCPAccess checkAccess(InetAddress address) {
			boolean bMatch = false;
			if (null != m_sRemoteAddress) {
				bMatch = m_sRemoteAddress.equals(address.getHostAddress());
				if (!bMatch) {
					try {
						for (InetAddress tmp: InetAddress.getAllByName(m_sRemoteAddress)) {
							if (tmp.equals(address)) {
								bMatch = true;
								break;
							}
						}
					} catch (UnknownHostException e) {
						// Remote host cannot be resolved - no match
					}
				}
			}
			if (bMatch) {
				return m_bForceTLS ? TCPAccess.TLS : TCPAccess.ALLOWED;
			}
			m_ConnectionError = new XMLAPIAccessDeniedException("Connection from " + address.getHostName() + " refused - access is not allowed for this host");
			return TCPAccess.DENIED;
		}

		public PacketParser createPacketParser() {
			return XMLAPIHandler.this.getStreamParser();
		}

		protected SSLEngine createSSLEngine(String sHost, int iPort) {
			return XMLAPIHandler.this.createSSLEngine(sHost, iPort);
		}

		protected SSLContext getSSLContext() {
			return XMLAPIHandler.this.getSSLContext();
		}

		protected ITCPConnectorSink getTCPConnectorSink(String channelID) {
			// Single sink for all channels, channelID is ignored
			return this;
		}

		protected void initiateDisconnect(Exception error) {
			ITCPConnectorSrc tcpSrc = m_TCPConnectorSrc;
			if (null != tcpSrc) {
				tcpSrc.disconnect(error);
			} else {
				if (null != error) {
					m_ConnectionError = XMLAPIHandler.this.translateError(error);
				}
			}
		}

		ConnectionStatus getConnectionStatus() {
			XMLAPIHandlerException error = m_ConnectionError;
			ITCPConnectorSrc src = m_TCPConnectorSrc;
			if (null != src) {
				if (null == error) {
					return src.getConnectionStatus();
				}
				return new ConnectionStatus(src.getConnectionStatus().getConnectionState(), error);
			}
			return new ConnectionStatus(ConnectionStatus.State.DISCONNECTED, error);
		}
		
		long getLastTS() {
			ITCPConnectorSrc src = m_TCPConnectorSrc;
			if (null != src) {
				return src.getLastTS();
			}
			return 0;
		}
		
		void send(byte[] request, RequestStatus requestStatus) {
			ITCPConnectorSrc tcpSrc = m_TCPConnectorSrc;
			if (null != tcpSrc) {  
				if (null != requestStatus) {
					try {
						long waitUntil = System.currentTimeMillis() + m_iTimeout;
						tcpSrc.send(new BytePacket(request), true);
						waitForCompletion(requestStatus, (int) (waitUntil - System.currentTimeMillis()));
					} catch (Exception e) {
						requestStatus.completeWithError(e);
					}
				} else {
					tcpSrc.send(new BytePacket(request));
				}
			} else {
				if (null != requestStatus) {
					XMLAPIHandlerException error = m_ConnectionError;
					requestStatus.completeWithError(null != error
							? error : new XMLAPIHandlerException("No connection to " + m_sRemoteAddress));
				}
			}
		}
	}
}
