/*
 * Drives a remote streaming server over the XML API. Most public operations build a request
 * object, fill it with meeting IDs or media entries, pass it to the inherited send method together
 * with StreamingException.class, and unwrap the typed response. The connector from
 * createXMLAPIHandler, keepAlive and the notification filter plug this class into the
 * XMLServerControl base class. translateError maps connection and command failures onto the
 * StreamingException family of exceptions.
 */
package com.calmelio.ctm.servers.streaming;

import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.IServerConfig;
import com.calmelio.ctm.servers.XMLServerControl;
import com.calmelio.ctm.servers.errors.CommandFailureException;
import com.calmelio.ctm.servers.errors.ConnectionException;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.streaming.IStreamMedia;
import com.calmelio.ctm.streaming.IStreamingClient;
import com.calmelio.ctm.streaming.IStreamingLicense;
import com.calmelio.ctm.streaming.StreamingConnector;
import com.calmelio.ctm.streaming.errors.StreamingException;
import com.calmelio.ctm.streaming.errors.StreamingLicenseNotFoundException;
import com.calmelio.ctm.streaming.errors.StreamingNotAvailableException;
import com.calmelio.ctm.streaming.xmlapi.CreateStreamingInfoRequest;
import com.calmelio.ctm.streaming.xmlapi.CreateStreamingInfoResponse;
import com.calmelio.ctm.streaming.xmlapi.DeleteStreamingInfoRequest;
import com.calmelio.ctm.streaming.xmlapi.GetConnectedClientsListRequest;
import com.calmelio.ctm.streaming.xmlapi.GetConnectedClientsListResponse;
import com.calmelio.ctm.streaming.xmlapi.GetConnectedClientsRequest;
import com.calmelio.ctm.streaming.xmlapi.GetConnectedClientsResponse;
import com.calmelio.ctm.streaming.xmlapi.GetStreamingInfoListRequest;
import com.calmelio.ctm.streaming.xmlapi.GetStreamingInfoListResponse;
import com.calmelio.ctm.streaming.xmlapi.GetStreamingInfoRequest;
import com.calmelio.ctm.streaming.xmlapi.GetStreamingInfoResponse;
import com.calmelio.ctm.streaming.xmlapi.GetStreamingLicenseRequest;
import com.calmelio.ctm.streaming.xmlapi.GetStreamingLicenseResponse;
import com.calmelio.ctm.streaming.xmlapi.KeepAliveRequest;
import com.calmelio.ctm.streaming.xmlapi.StreamingNotification;
import com.calmelio.ctm.xmlapi.XMLAPIHandler;

public class StreamingProxyControl extends XMLServerControl implements IStreamingServerControl {

	/**
	 * Batches every given entry into a single create request and returns the entries carried by
	 * the response rather than the input array.
	 */
	public IStreamMedia[] createStreamMedia(IStreamMedia[] streamMedia) throws StreamingException {
		CreateStreamingInfoRequest request = new CreateStreamingInfoRequest();
		for (IStreamMedia streamingInfo : streamMedia) {
			request.addStreamingInfo(streamingInfo);
		}
		CreateStreamingInfoResponse response = send(request, StreamingException.class);
		return response.getStreamingInfoList();
	}

	/**
	 * All IDs go out in one delete request; an empty array still sends a request, just one
	 * carrying no IDs.
	 */
	public void deleteStreamMedia(String[] meetingIDs) throws StreamingException {
		DeleteStreamingInfoRequest request = new DeleteStreamingInfoRequest();
		for (String sMeetingID : meetingIDs) {
			request.addMeetingID(sMeetingID);
		}
		send(request, StreamingException.class);
	}

	public IStreamMedia getStreamMedia(String sMeetingID) throws StreamingException {
		GetStreamingInfoRequest request = new GetStreamingInfoRequest();
		request.addMeetingID(sMeetingID);
		GetStreamingInfoResponse response = send(request, StreamingException.class);
		IStreamMedia[] ret = response.getStreamingInfoList();
		// Reduces the response list to its first entry; a null or empty list yields null, so null
		// here means the server returned nothing for this meeting ID.
		return null != ret && ret.length > 0? ret[0] : null;
	}

	public IStreamMedia[] listStreamMedia() throws StreamingException {
		GetStreamingInfoListResponse response = send(new GetStreamingInfoListRequest(), StreamingException.class);
		return response.getStreamingInfoList();
	}

	public void configureServer(IServerConfig newConfig, IServerConfig oldConfig) {}

	public IServerConfig getServerConfig() throws ServerControlException {
		return null;
	}

	/**
	 * Same single-ID pattern as getStreamMedia, but the client array is returned exactly as the
	 * response holds it, with no null or empty check.
	 */
	public IStreamingClient[] getStreamingClients(String sMeetingID) throws StreamingException {
		GetConnectedClientsRequest request = new GetConnectedClientsRequest();
		request.addMeetingID(sMeetingID);
		GetConnectedClientsResponse response = send(request, StreamingException.class);
		return response.getStreamingClientList();
	}

	public IStreamingClient[] listStreamingClients() throws StreamingException {
		GetConnectedClientsListRequest request = new GetConnectedClientsListRequest();
		GetConnectedClientsListResponse response = send(request, StreamingException.class);
		return response.getStreamingClientList();
	}

	public IStreamingLicense getLicense() throws StreamingException {
		GetStreamingLicenseRequest request = new GetStreamingLicenseRequest();
		GetStreamingLicenseResponse response = send(request, StreamingException.class);
		return response.getLicense();
	}

	/**
	 * Accepts StreamingNotification and any subclass of it; every other notification type falls
	 * back to the base class's decision.
	 */
	@Override
	protected <T> boolean isNotificationAvailable(Class<? extends T> notificationType) {
		if (StreamingNotification.class.isAssignableFrom(notificationType)) {
			return true;
		}
		return super.isNotificationAvailable(notificationType);
	}

	/**
	 * The StreamingConnector is handed this control object, so the handler it creates is bound to
	 * this instance.
	 */
	@Override
	protected XMLAPIHandler createXMLAPIHandler() {
		return new StreamingConnector(this);
	}

	@Override
	protected IServer.Type getServerType() {
		return IServer.Type.STREAMING;
	}

	/**
	 * Uses the send overload without an exception class and ignores any response; only the
	 * KeepAliveRequest itself is sent.
	 */
	@Override
	protected void keepAlive() throws ServerControlException {
		send(new KeepAliveRequest());
	}

	/**
	 * Chooses the exception to raise for a failure when the caller asked for a streaming error
	 * class, and otherwise defers to the base class.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected <EXCEPTION extends Exception> EXCEPTION translateError(Class<EXCEPTION> exceptionClass, Throwable cause) {
		// The test reads from the requested class: it holds for StreamingException.class or a
		// supertype such as Exception.class, but not for a subclass such as
		// StreamingLicenseNotFoundException.class, which goes to the base class instead.
		if (exceptionClass.isAssignableFrom(StreamingException.class)) {
			// Connection loss becomes StreamingNotAvailableException, and an existing
			// StreamingException is returned as is, so it is not wrapped a second time.
			if (cause instanceof ConnectionException) {
				return (EXCEPTION)new StreamingNotAvailableException(cause.getMessage(), cause);
			} else if (cause instanceof StreamingException) {
				return (EXCEPTION)cause;
			} else if (cause instanceof CommandFailureException) {
				// Only the return value NO_LICENSE is special-cased; any other command failure,
				// and any other kind of cause, falls through to a plain StreamingException
				// carrying the cause's message.
				String retVal = ((CommandFailureException)cause).getReturnValue();
				if ("NO_LICENSE".equals(retVal)) {
					return (EXCEPTION)new StreamingLicenseNotFoundException(cause.getMessage(), cause);
				}
			}
			return (EXCEPTION)new StreamingException(cause.getMessage(), cause);
		}
		return super.translateError(exceptionClass, cause);
	}

}
