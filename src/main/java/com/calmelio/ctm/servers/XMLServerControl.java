package com.calmelio.ctm.servers;

import com.calmelio.ctm.core.events.AbstractEventSource;
import com.calmelio.ctm.core.events.EventListener;
import com.calmelio.ctm.core.events.EventMgr;
import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.net.SSLContextFactory;
import com.calmelio.ctm.nio.selectors.SelectorMgrFactory;
import com.calmelio.ctm.servers.errors.AccessDeniedException;
import com.calmelio.ctm.servers.errors.CommandFailureException;
import com.calmelio.ctm.servers.errors.ConnectionException;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.servers.notifications.ServerControlNotification;
import com.calmelio.ctm.servers.notifications.ServerDisconnectedNotification;
import com.calmelio.ctm.xmlapi.AbstractOutgoingXMLMessage;
import com.calmelio.ctm.xmlapi.IXMLNotificationConsumer;
import com.calmelio.ctm.xmlapi.IXMLResponseHandler;
import com.calmelio.ctm.xmlapi.XMLAPIHandler;
import com.calmelio.ctm.xmlapi.XMLNotification;
import com.calmelio.ctm.xmlapi.XMLRequest;
import com.calmelio.ctm.xmlapi.XMLResponse;
import com.calmelio.ctm.xmlapi.errors.XMLAPIAccessDeniedException;
import com.calmelio.ctm.xmlapi.errors.XMLAPICommandFailureException;
import com.calmelio.ctm.xmlapi.errors.XMLAPIHandlerException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <b>General Description:</b><br>
 * <br>
 * Base server control communicating with the server over XML API.
 * Derivative classes should implement
 * <ul>
 * 	<li>{@link XMLServerControl#createXMLAPIHandler()} Which creates the XML API handler to use.</li>
 *  <li>{@link XMLServerControl#getServerType()} Which returns the type of the server.</li>
 *  <li>{@link XMLServerControl#keepAlive()} Which sends some request to keep the connection alive.</li>
 * </ul>
 * </p>
 */

public abstract class XMLServerControl extends AbstractEventSource implements IServerControl, IXMLNotificationConsumer
{
	/**
	 * Adapts a typed XMLResponseHandler to the untyped handler interface that XMLAPIHandler calls
	 * back.
	 */
	class ResponseHandlerProxy<RESPONSE extends XMLResponse, EXCEPTION extends Exception> implements IXMLResponseHandler
	{
		private XMLResponseHandler<RESPONSE, EXCEPTION> externalHandler;
		private Class<EXCEPTION> exceptionClass;
		
		ResponseHandlerProxy(XMLResponseHandler<RESPONSE, EXCEPTION> externalHandler, Class<EXCEPTION> exceptionClass)
		{
			this.externalHandler = externalHandler;
			this.exceptionClass = exceptionClass;
		}
		
		@Override
		public void handleXMLResponseError(XMLAPIHandlerException error)
		{			
			// Translates in two steps: first to ServerControlException, then to the caller's
			// class. This lets command failures reach the fault-code overload of translateError
			// with their return value.
			ServerControlException sce = translateError(ServerControlException.class, error);
			sce.setStackTrace(new Exception().getStackTrace());
			EXCEPTION e = translateError(exceptionClass, sce);
			// Translation returns null when exceptionClass cannot be constructed. The handler then
			// receives null, as its contract allows.
			if ( null != e )
			{
				e.setStackTrace(new Exception().getStackTrace());
			}
			externalHandler.handleResponseError(e);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleXMLResponsePart(XMLResponse response)
		{
			// The cast is unchecked because of erasure. A response of the wrong type fails with
			// ClassCastException only inside the handler.
			externalHandler.handleResponsePart((RESPONSE)response);
		}
	}
	
	/**
	 * Milliseconds. The default is 60000, which is 60 seconds.
	 */
	protected int m_iKeepAliveInterval = 60000;
	protected int m_iServerID;
	protected NetAddress m_ServerAddress;
	protected XMLAPIHandler m_XMLAPIHandler;
	protected EventMgr m_EventMgr;
	
	/**
	 * Volatile because it is written on the XMLAPIHandler thread and read on whichever thread adds
	 * a listener.
	 */
	private volatile boolean m_bConnectedNotificationSent;

	/**
	 * Constructs new control handle for server.
	 */
	public XMLServerControl()
	{
		// The abstract factory runs before subclass fields are initialized, so implementations
		// must not depend on their own instance state.
		m_XMLAPIHandler = createXMLAPIHandler();
	}

	/**
	 * Sets event manager instance to be used by server control.
	 * @param eventMgr Event manager to use.
	 */
	public void setEventMgr(EventMgr eventMgr)
	{ 
		m_EventMgr = eventMgr;
		m_EventMgr.addEventSource(this);
	}

	public void setSelectorMgrFactory(SelectorMgrFactory factory)
	{
		m_XMLAPIHandler.setSelectorMgrFactory(factory);
	}
	
	/**
	 * Sets SSL context factory to use for authentication and encryption.
	 * @param sslContextFactory Instance of SSL context factory to use with handler.
	 */
	public void setSSLContextFactory(SSLContextFactory sslContextFactory)
	{
		m_XMLAPIHandler.setSSLContextFactory(sslContextFactory);
	}
	
	/**
	 * Sets timeout for sending requests to server.
	 * @param iSeconds Timeout to use in seconds.
	 */
	public void setTimeout(int iSeconds)
	{
		// A zero or negative value falls back to 30 seconds.
		m_XMLAPIHandler.setTimeout(iSeconds > 0 ? iSeconds : 30);
	}
	
	/**
	 * Sets interval for sending "keep-alive" requests to server.
	 * @param iSeconds Interval to use in seconds.
	 */
	public void setKeepAlive(int iSeconds)
	{
		// Converts seconds to milliseconds, for example 90 gives 90000. A zero or negative value
		// gives 60000. Values above 2147483 overflow int.
		m_iKeepAliveInterval = iSeconds > 0 ? iSeconds * 1000 : 60000;
	}

	/**
	 * Sets debug mode.
	 * @param bDebug Debug mode on/off.
	 */
	public void setDebug(boolean bDebug)
	{
		m_XMLAPIHandler.setDebug(bDebug);
	}
	
	/**
	 * Sets ciphers to use.
	 * @param ciphers
	 */
	public void setSSLCiphers(List<String> ciphers)
	{
		m_XMLAPIHandler.setSSLCiphers(ciphers);
	}

	/**
	 * Sets protocols to use.
	 * @param protocols
	 */
	public void setSSLProtocols(List<String> protocols)
	{
		m_XMLAPIHandler.setSSLProtocols(protocols);
	}
	
	public void setForceTLS(boolean bForceTLS)
	{
		m_XMLAPIHandler.setForceTLS(bForceTLS);
	}
	
	public int getServerID()
	{
		return m_iServerID;
	}
	
	public void setServerID(int serverID)
	{
		m_iServerID = serverID;
	}
	
	public void setLocalAddress(NetAddress address)
	{
		m_XMLAPIHandler.setLocalAddress(address);
	}
	
	public ConnectionStatus checkConnection()
	{
		ConnectionStatus status = m_XMLAPIHandler.getConnectionStatus();

		// States not listed here take no action, and the status is returned as it is.
		switch (status.getConnectionState())
		{
			case CONNECTED:
			{
				// Check connection is alive
				if (m_XMLAPIHandler.getLastTS() + m_iKeepAliveInterval < System.currentTimeMillis())
				{
					try
					{
						// Check connection is alive
						keepAlive();
					}
					catch (ServerControlException e)
					{
						Logger.getLogger(getClass().getPackage().getName()).log(Level.WARNING, "Failed to send keep alive message - apparently connection has been lost", e);
						
						// Keep alive failed - treat connection as broken and let XMLAPIHandler reconnect automatically
						disconnect(e);
						// Disconnecting with the error first lets the status carry the cause
						// before the reconnect starts.
						m_XMLAPIHandler.reconnect();
					}
				}				
				break;
			}
			case DISCONNECTING: // Fall through
			case DISCONNECTED:
			{
				// Let XMLAPIHandler reconnect automatically
				m_XMLAPIHandler.reconnect();
				break;
			}
		}
		
		// Reads the status again because a reconnect may have changed it.
		return normalizeConnectionError(m_XMLAPIHandler.getConnectionStatus());
	}
	
	public ConnectionStatus connect(NetAddress address) throws ServerControlException
	{
		// Stored before connecting, so notifications and translated error messages name the
		// address even when the attempt fails.
		m_ServerAddress = address;

		try
		{
			m_XMLAPIHandler.connect(address.getHost(), address.getPort());
		}
		catch (XMLAPIHandlerException e)
		{
			ServerControlException error = translateError(ServerControlException.class, e);
			// Replaces the stack trace with the current one so that it shows this connect call.
			error.setStackTrace(new Exception().getStackTrace());
			throw error;
		}
		
		return normalizeConnectionError(m_XMLAPIHandler.getConnectionStatus());
	}

	public ConnectionStatus connect(NetAddress address, String sAccount, char[] pwd) throws ServerControlException
	{
		m_ServerAddress = address;

		try 
		{
			m_XMLAPIHandler.connect(address.getHost(), address.getPort(), sAccount, pwd);
		}
		catch (XMLAPIHandlerException e)
		{
			ServerControlException error = translateError(ServerControlException.class, e);
			error.setStackTrace(new Exception().getStackTrace());
			throw error;
		}
			
		return normalizeConnectionError(m_XMLAPIHandler.getConnectionStatus());
	}
	
	public ConnectionStatus disconnect()
	{
		m_XMLAPIHandler.disconnect();
		return normalizeConnectionError(m_XMLAPIHandler.getConnectionStatus());
	}

	public ConnectionStatus disconnect(Exception e)
	{
		m_XMLAPIHandler.disconnect(e);
		return normalizeConnectionError(m_XMLAPIHandler.getConnectionStatus());
	}

	public void destroy() 
	{
		// Always disconnects. Listeners are removed only when an event manager was set.
		disconnect();

		if ( null != m_EventMgr )
		{
			m_EventMgr.removeEventSource(this);
			removeAllEventListeners();
		}
	}
	
	public ConnectionStatus getConnectionStatus()
	{
		return normalizeConnectionError(m_XMLAPIHandler.getConnectionStatus());
	}

	public NetAddress getServerAddress()
	{
		NetAddress address = m_ServerAddress;
		return address;
	}

	@Override
	public String getServerVersion()
	{
		// The base class reports no version, so Server.getVersion() returns null unless a subclass
		// overrides this.
		return null;
	}

	/**
	 * Called when connection is established with server.
	 * Called from XMLAPIHandler thread when new connection is established.
	 */
	@Override
	public void onConnectionEstablished()
	{
		// Dispatch 'ServerConnectedNotification' event
		dispatchNotification(new ServerConnectedNotification(m_iServerID, m_ServerAddress, getServerType(), this, false));
		// Set after dispatch. Listeners added later get a replayed connected notification from
		// onEventListenerAdded.
		m_bConnectedNotificationSent = true;
	}

	/**
	 * Called when connection with server is lost.
	 * Called from XMLAPIHandler thread when connection is lost.
	 * @param error Reason for disconnecting.
	 */
	@Override
	public void onConnectionLost(Throwable error)
	{
		// Dispatch 'ServerDisconnectedNotification' event
		dispatchNotification(new ServerDisconnectedNotification(m_iServerID, m_ServerAddress, getServerType(), error));
		m_bConnectedNotificationSent = false;
	}
		
	/**
	 * Called when notification has been received.
	 * Called from XMLAPIHandler thread when notification is received.
	 * @param notification XML notification received.
	 */
	@Override
	public void onNotificationReceived(XMLNotification notification)
	{
		// Dispatch notification
		dispatchNotification(notification);
	}

	/**
	 * Sends specified XML API message to server.
	 * @param message XML API message to send.
	 * @throws ServerControlException If failed to send message.
	 */
	public void send(AbstractOutgoingXMLMessage message) throws ServerControlException
	{
		try
		{
			m_XMLAPIHandler.send(message);
		}
		catch (Throwable e)
		{
			ServerControlException error = translateError(ServerControlException.class, e);
			// The trace is reset unless e itself was already a ServerControlException. This
			// includes a ServerControlException found further down the cause chain.
			if ( error != e )
			{
				error.setStackTrace(new Exception().getStackTrace());
			}
			throw error;
		}
	}

	/**
	 * Sends specified XML API request to server and returns response to caller.
	 * This function blocks caller thread until response is received or timeout / error occurs.
	 * @param request XML API message to send.
	 * @param exceptionClass Exception handler class to construct, in case response has failed.
	 * @throws Exception If failed to send request or to receive response.
	 * @return XML API response.
	 */
	public <REQUEST extends XMLRequest, RESPONSE extends XMLResponse, EXCEPTION extends Exception> RESPONSE send(REQUEST request, Class<EXCEPTION> exceptionClass) 
		throws EXCEPTION
	{
		try
		{
			// The cast is unchecked. A mismatched RESPONSE type fails with ClassCastException at
			// the caller's assignment.
			@SuppressWarnings("unchecked")
			RESPONSE resp = (RESPONSE)send(request);
			return resp;
		}
		catch (ServerControlException e)
		{	
			EXCEPTION error = translateError(exceptionClass, e);
			// This is null when exceptionClass has no public (String) or no-argument constructor,
			// or when construction throws.
			if ( null != error )
			{
				error.setStackTrace(new Exception().getStackTrace());
				throw error;
			}
			else
			{
				throw new RuntimeException(request.getMessageName() + " failed - could not instantiate " + exceptionClass.getName() + " to return error details");
			}
		}
	}

	/**
	 * Sends specified XML API request to server and asynchronously passes response to specified handler.
	 * @param request XML API request to send.
	 * @param responseHandler Response handler to use.
	 * @param exceptionClass Exception class to construct and pass to handler on error.
	 */
	public <REQUEST extends XMLRequest, RESPONSE extends XMLResponse, EXCEPTION extends Exception> void send(REQUEST request, 
			XMLResponseHandler<RESPONSE,EXCEPTION>responseHandler, Class<EXCEPTION> exceptionClass)
	{
		// Returns at once. The response parts and any error reach responseHandler through the
		// proxy.
		m_XMLAPIHandler.send(request, new ResponseHandlerProxy<RESPONSE, EXCEPTION>(responseHandler, exceptionClass));
	}
	
	/**
	 * Sends specified XML API request to server and returns response to caller.
	 * This function blocks caller thread until response is received or timeout / error occurs.
	 * @param request XML API request to send.
	 * @throws ServerControlException If failed to send request or to receive response.
	 */
	public XMLResponse send(XMLRequest request) throws ServerControlException
	{
		try
		{
			return m_XMLAPIHandler.send(request);
		}
		catch (Throwable e)
		{
			ServerControlException error = translateError(ServerControlException.class, e);
			if ( error != e )
			{
				error.setStackTrace(new Exception().getStackTrace());
			}
			throw error;
		}
	}

	/**
	 * @return Server type.
	 */
	protected abstract IServer.Type getServerType();
	
	/**
	 * @return Instance of XML API handler for use by server control.
	 */
	protected abstract XMLAPIHandler createXMLAPIHandler();

	/**
	 * Sends "keep-alive" command to server.
	 * @throws ServerControlException If sending of command has failed.
	 */
	protected abstract void keepAlive() throws ServerControlException;

	/**
	 * Returns error / fault exception to throw on specified cause.
	 * Typically when server returns predefined error responses.
	 * This methods should be implemented if child class wishes to provide meaningful API errors.
	 * @param exceptionClass Requested exception class to construct and return.
	 * @param returnValue API return (fault) code to translate.
	 * @param errorMessage Server error message (can be null).
	 * @return Error object of the requested class or null if could not construct it.
	 */
	@SuppressWarnings("unused")
	protected <EXCEPTION extends Exception> EXCEPTION translateError(Class<EXCEPTION> exceptionClass, String returnValue, String errorMessage)
	{
		return constructException(exceptionClass, errorMessage);
	}

	/**
	 * Returns error / fault exception to throw for error status that has been set.
	 * This may be used by server API to translate incomplete or confusing status to more meaningful errors.
	 * @param exceptionClass Exception class to construct and return. 
	 * @param cause Exception that caused the error.
	 */
	@SuppressWarnings("unchecked")
	protected <EXCEPTION extends Exception> EXCEPTION translateError(Class<EXCEPTION> exceptionClass, Throwable cause)
	{
		EXCEPTION error; 

		// True for ServerControlException and its supertypes, so requesting Exception.class also
		// takes this branch.
		if ( exceptionClass.isAssignableFrom(ServerControlException.class))
		{
			if ( cause instanceof ServerControlException )
			{
				return (EXCEPTION) cause;
			}
			else
			{
				// Returns a ServerControlException already present in the cause chain rather than
				// wrapping it again.
				Throwable rootCause = cause.getCause();
				while ( rootCause != null )
				{
					if ( rootCause instanceof ServerControlException )
					{
						return (EXCEPTION) rootCause;
					}
					
					// Advance loop
					rootCause = rootCause.getCause(); 
				}
				
				// Not found -> construct exceptions
				if (cause instanceof XMLAPIAccessDeniedException)
				{
					return (EXCEPTION)new AccessDeniedException(cause.getMessage(), cause);
				}
				else if (cause instanceof XMLAPICommandFailureException)
				{
					return (EXCEPTION)new CommandFailureException((((XMLAPICommandFailureException)cause).getReturnValue()), cause.getMessage(), cause);
				}
				else if (cause instanceof XMLAPIHandlerException)
				{
					return (EXCEPTION)new ConnectionException(cause.getMessage(), cause);
				}
				else if (cause instanceof IOException)
				{
					return (EXCEPTION)new ConnectionException("IO error while communicating with server at " + m_ServerAddress, cause);
				}
				else
				{
					return (EXCEPTION)new ServerControlException("Error while communicating with server at " + m_ServerAddress, cause);
				}
			}
		}
		else
		{	
			// Command failures go through the overridable fault-code overload, so subclasses can
			// map return values to their own exceptions.
			if (cause instanceof XMLAPICommandFailureException)
			{
				error = translateError(exceptionClass, ((XMLAPICommandFailureException)cause).getReturnValue(), cause.getMessage());
			}
			else if (cause instanceof CommandFailureException)
			{
				error = translateError(exceptionClass, ((CommandFailureException)cause).getReturnValue(), cause.getMessage());
			}
			else
			{
				error = constructException(exceptionClass, cause.getMessage()); 
			}
			
			if (null != error)
			{
				// initCause may be set only once and throws IllegalStateException otherwise, so
				// the cause is attached only when none is present.
				if (null == error.getCause())
				{
					error.initCause(cause);
				}
			}
			return error;
		}
	}
	
	@Override
	protected <T> boolean isNotificationAvailable(Class<? extends T> notificationClass)
	{
		// Covers ServerControlNotification and its subclasses, but only the exact XMLNotification
		// class, since equals is used.
		if ( ServerControlNotification.class.isAssignableFrom(notificationClass))
		{
			return true; 
		} 
		else if (notificationClass.equals(XMLNotification.class))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	protected <T> void onEventListenerAdded(EventListener<T> listener, Class<? extends T> notificationClass)
	{
		// Listeners registered for ServerConnectedNotification or one of its supertypes get it
		// replayed when a connection is already up. The final flag is true, whereas
		// onConnectionEstablished passes false.
		if (notificationClass.isAssignableFrom(ServerConnectedNotification.class))
		{
			if ( m_bConnectedNotificationSent ) 
			{
				dispatchNotification(new ServerConnectedNotification(m_iServerID, m_ServerAddress, getServerType(), this, true), listener);
			}
		}
	}

	/**
	 * Constructs new exception based on specified class.
	 * @param exceptionClass Class of exception to construct.
	 * @param errorMessage General error message (can be null).
	 * @return New exception or null if could not construct.
	 */
	private <EXCEPTION extends Exception> EXCEPTION constructException(Class<EXCEPTION> exceptionClass, String errorMessage)
	{
		// Retrieve constructor to use (with or without message)
		Object[] arguments = null;
		Constructor<EXCEPTION> constructor;
		try
		{
			// Prefers a public (String) constructor. Without one it falls back to the no-argument
			// constructor, and errorMessage is dropped.
			constructor = exceptionClass.getConstructor(String.class);
			arguments = new Object[]{ errorMessage };
		}
		catch (NoSuchMethodException e)
		{
			try
			{
				constructor = exceptionClass.getConstructor();
				arguments = new Object[0];
			}
			catch (NoSuchMethodException e2)
			{
				return null;
			}		
		}

		// Construct exception
		try
		{
			return constructor.newInstance(arguments);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Translates connection status error to ServerControlException.
	 * @param status Connection status object.
	 * @return Connection status object with normalized error.
	 */
	private ConnectionStatus normalizeConnectionError(ConnectionStatus status)
	{
		Throwable error = status.getConnectionError();
		if (null != error)
		{
			ServerControlException translatedError = translateError(ServerControlException.class, error);
			// The status is changed in place only when translation produced a different object.
			if (translatedError != error)
			{
				translatedError.setStackTrace(new Exception().getStackTrace());
				status.setConnectionError(translatedError);
			}
		}
		return status;
	}
}
