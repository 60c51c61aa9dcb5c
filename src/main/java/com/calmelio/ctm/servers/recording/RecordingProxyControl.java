/*
 * Sends recording-server and slide-session commands as XML API requests and turns the server's
 * error codes into typed exceptions. Each public operation builds one request object, fills it
 * from its arguments and passes it to send. Query operations then cast the reply to the response
 * type that matches the request and read the result from it. Recording and category calls give
 * send RecordedMeetingException.class, slide-set calls give SliderException.class, and recorder
 * config, license and status calls use the plain send. The two translateError overrides pick the
 * exception subclass from a return-value name or from a connection or command failure, and
 * onNotificationReceived reuses that mapping to attach a cause to recording-failure notifications
 * before dispatching them.
 */
package com.calmelio.ctm.servers.recording;

import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.IRecorderConfig;
import com.calmelio.ctm.recording.IRecorderLicense;
import com.calmelio.ctm.recording.IRecorderStatus;
import com.calmelio.ctm.recording.RecordedMeeting;
import com.calmelio.ctm.recording.RecordingRate;
import com.calmelio.ctm.recording.errors.CategoryAlreadyExistsException;
import com.calmelio.ctm.recording.errors.CategoryNotFoundException;
import com.calmelio.ctm.recording.errors.DeleteRecordedMeetingFailedException;
import com.calmelio.ctm.recording.errors.InvalidConferenceIDException;
import com.calmelio.ctm.recording.errors.InvalidConferencePasswordException;
import com.calmelio.ctm.recording.errors.LockedConferenceException;
import com.calmelio.ctm.recording.errors.MaxDiskSpaceReachedException;
import com.calmelio.ctm.recording.errors.NoConferencePortsAvailableException;
import com.calmelio.ctm.recording.errors.NotEnoughDiskSpaceException;
import com.calmelio.ctm.recording.errors.RecordedMeetingException;
import com.calmelio.ctm.recording.errors.RecordedMeetingNotFoundException;
import com.calmelio.ctm.recording.errors.RecorderLicenseMissingException;
import com.calmelio.ctm.recording.errors.RecorderNotAvailableException;
import com.calmelio.ctm.recording.errors.RecorderNotConfiguredException;
import com.calmelio.ctm.recording.errors.RecordingAlreadyInProgressException;
import com.calmelio.ctm.recording.errors.RecordingLimitExceededException;
import com.calmelio.ctm.recording.slider.ISliderSession;
import com.calmelio.ctm.recording.slider.errors.SliderException;
import com.calmelio.ctm.recording.slider.errors.SliderNotAvailableException;
import com.calmelio.ctm.recording.slider.errors.SliderSessionAlreadyInProgressException;
import com.calmelio.ctm.recording.slider.errors.SliderSessionNotFoundException;
import com.calmelio.ctm.recording.slider.xmlapi.SliderNotification;
import com.calmelio.ctm.recording.slider.xmlapi.client.requests.DeleteSlidesRequest;
import com.calmelio.ctm.recording.slider.xmlapi.client.requests.GetSliderSessionRequest;
import com.calmelio.ctm.recording.slider.xmlapi.client.requests.GetSliderSessionResponse;
import com.calmelio.ctm.recording.slider.xmlapi.client.requests.ListSliderSessionsRequest;
import com.calmelio.ctm.recording.slider.xmlapi.client.requests.ListSliderSessionsResponse;
import com.calmelio.ctm.recording.slider.xmlapi.client.requests.StartSliderSessionRequest;
import com.calmelio.ctm.recording.slider.xmlapi.client.requests.StartSliderSessionResponse;
import com.calmelio.ctm.recording.slider.xmlapi.client.requests.StopSliderSessionRequest;
import com.calmelio.ctm.recording.xmlapi.RecordingNotification;
import com.calmelio.ctm.recording.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.recording.xmlapi.client.Connector;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecordingFailedNotification;
import com.calmelio.ctm.recording.xmlapi.client.requests.AddRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.AssignRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.DeleteRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.DeleteRecordingRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.GenerateTicketRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.GenerateTicketResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.GetRecorderConfigRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.GetRecorderConfigResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.GetRecorderLicenseRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.GetRecorderLicenseResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.GetRecorderStatusRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.GetRecorderStatusResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.GetRecordingInfoRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.GetRecordingInfoResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.KeepAliveRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.ListRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.ListRecordingCategoryResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.ListRecordingInfoRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.ListRecordingInfoResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.RenameRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.SetRecorderConfigRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.StartRecordingRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.StartRecordingResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.StopRecordingRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.UnassignRecordingCategoryRequest;
import com.calmelio.ctm.recording.xmlapi.client.requests.UpdateRecordingInfoRequest;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.IServerConfig;
import com.calmelio.ctm.servers.XMLServerControl;
import com.calmelio.ctm.servers.errors.CommandFailureException;
import com.calmelio.ctm.servers.errors.ConnectionException;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.xmlapi.XMLAPIHandler;
import com.calmelio.ctm.xmlapi.XMLNotification;

/**
 * Declares no fields of its own, so every method works only from its arguments and what the
 * inherited send and dispatch calls provide.
 */
public class RecordingProxyControl extends XMLServerControl implements IRecordingServerControl{
	
	/**
	 * The class passed to send is the same class that translateError checks to choose its
	 * recording branch.
	 */
	public void addCategory(String sCategory) throws RecordedMeetingException {
		AddRecordingCategoryRequest request = new AddRecordingCategoryRequest();
		request.addCategory(sCategory);
		send(request, RecordedMeetingException.class);
	}

	/**
	 * All names go into one request rather than one request per category. An empty array still
	 * sends a request with no categories, and a null array throws NullPointerException in the
	 * for-each before anything is sent.
	 */
	public void deleteCategories(String[] categories) throws RecordedMeetingException {
		DeleteRecordingCategoryRequest request = new DeleteRecordingCategoryRequest();
		for (String category : categories) {
			request.addCategory(category);
		}
		send(request, RecordedMeetingException.class);
	}

	/**
	 * Single-name form of deleteCategories, built on the same request type.
	 */
	public void deleteCategory(String sCategory) throws RecordedMeetingException {
		DeleteRecordingCategoryRequest request = new DeleteRecordingCategoryRequest();
		request.addCategory(sCategory);
		send(request, RecordedMeetingException.class);
	}

	public String[] listCategories() throws RecordedMeetingException {
		ListRecordingCategoryRequest request = new ListRecordingCategoryRequest();
		// The cast assumes send returns the response that pairs with this request type; any other
		// reply object would throw ClassCastException here.
		ListRecordingCategoryResponse response = (ListRecordingCategoryResponse) send(request, RecordedMeetingException.class);
		return response.getRecordingCategoryList();
	}

	public void renameCategory(String sOldCategory, String sNewCategory) throws RecordedMeetingException {
		RenameRecordingCategoryRequest request = new RenameRecordingCategoryRequest();
		// Names the existing category and then its new name in the same request, so both values
		// travel together in one call.
		request.setRecordingCategory(sOldCategory);
		request.setNewRecordingCategoryName(sNewCategory);
		send(request, RecordedMeetingException.class);
	}

	/**
	 * Both arrays are added to one request, all recording IDs first and then all categories. For
	 * example, 2 IDs and 3 categories produce a single request carrying 5 entries. A null in
	 * either array throws NullPointerException before sending.
	 */
	public void assignCategories(String[] recordingIDs, String[] categories) throws RecordedMeetingException {
		AssignRecordingCategoryRequest request = new AssignRecordingCategoryRequest();
		for (String recordingID : recordingIDs) {
			request.addRecordingID(recordingID);
		}
		for (String category : categories) {
			request.addCategory(category);
		}
		send(request, RecordedMeetingException.class);
	}

	/**
	 * Wraps a single ID in the same request type that deleteRecordings fills in a loop.
	 */
	public void deleteRecording(String recordingID) throws RecordedMeetingException {
		DeleteRecordingRequest request = new DeleteRecordingRequest();
		request.addRecordingID(recordingID);
		send(request, RecordedMeetingException.class);
	}

	public void deleteRecordings(String[] recordingIDs) throws RecordedMeetingException {
		DeleteRecordingRequest request = new DeleteRecordingRequest();
		for (String recordingID : recordingIDs) {
			request.addRecordingID(recordingID);
		}
		send(request, RecordedMeetingException.class);
	}

	/**
	 * Returns the meeting object carried in the reply, not one built locally.
	 */
	public IRecordedMeeting getRecordingInfo(String recordingID) throws RecordedMeetingException {
		GetRecordingInfoRequest request = new GetRecordingInfoRequest();
		request.setRecordingID(recordingID);
		GetRecordingInfoResponse response = (GetRecordingInfoResponse) send(request, RecordedMeetingException.class);
		return response.getRecordingInfo();
	}

	/**
	 * The array comes straight from the response object, unchanged.
	 */
	public IRecordedMeeting[] listRecordingInfo() throws RecordedMeetingException {
		ListRecordingInfoRequest request = new ListRecordingInfoRequest();
		ListRecordingInfoResponse response = (ListRecordingInfoResponse) send(request, RecordedMeetingException.class);
		return response.getRecordingInfoList();
	}

	/**
	 * Builds a RecordedMeeting from the arguments and sends it in a start request. The caller
	 * receives the meeting object from the server's reply, not the local one built here.
	 */
	public IRecordedMeeting startRecording(String sMeetingID, String sDisplayMeetingID, String sName, String sDescription, String sOrganizationID, String ownerID,
					int maxDuration, RecordingRate rate, IRecordedMeeting.RecordingVisibility visibility, String[] categories, char[] accessPIN, char[] ownerPIN,
					char[] confPIN) throws RecordedMeetingException {
		StartRecordingRequest request = new StartRecordingRequest();
		RecordedMeeting recording = new RecordedMeeting();
		// Meeting ID, name and description are set unconditionally, even when null. Each optional
		// field below is set only when given, so unset ones keep whatever default RecordedMeeting
		// has.
		recording.setMeetingID(sMeetingID);
		recording.setName(sName);
		recording.setDescription(sDescription);
		if(null != sDisplayMeetingID) {
			recording.setDisplayMeetingID(sDisplayMeetingID);
		}
		if(null != sOrganizationID) {
			recording.setOrganizationID(sOrganizationID);
		}
		if(null != categories) {
			recording.setCategories(categories);
		}
		if(null != accessPIN) {
			// The PIN arrives as char[] and is copied into a new String, because the meeting
			// object stores PINs as strings.
			recording.setAccessPIN(new String(accessPIN));
		}
		if(null != ownerPIN) {
			recording.setOwnerPIN(new String(ownerPIN));
		}
		if(null != ownerID) {
			recording.setOwnerID(ownerID);
		}
		// RATE_UNDEFINED is treated the same as null, so neither one sets a rate on the recording.
		if ((null != rate) && (rate != RecordingRate.RATE_UNDEFINED)) {
			recording.setRecordingRate(rate);
		}
		if(null != visibility) {
			recording.setRecordingVisibility(visibility);
		}
		request.setRecordingInfo(recording);
		// The conference PIN goes on the request itself rather than on the recording object, so it
		// is not part of the recording info that is sent.
		if(null != confPIN) {
			request.setConferencePIN(new String(confPIN));
		}
		// Only positive limits are sent. For example, 90 calls setMaxDuration(90), while 0 or -5
		// leaves the request's own default in place.
		if(maxDuration > 0) {
			request.setMaxDuration(maxDuration);
		}
		// Errors such as a locked conference or no free ports come back through the
		// RecordedMeetingException mapping in translateError.
		StartRecordingResponse response = (StartRecordingResponse) send(request, RecordedMeetingException.class);
		return response.getRecordingInfo();
	}

	/**
	 * Single-ID form of stopRecordings; both use one StopRecordingRequest.
	 */
	public void stopRecording(String recordingID) throws RecordedMeetingException {
		StopRecordingRequest request = new StopRecordingRequest();
		request.addRecordingID(recordingID);
		send(request, RecordedMeetingException.class);
	}

	public void stopRecordings(String[] recordingIDs) throws RecordedMeetingException {
		StopRecordingRequest request = new StopRecordingRequest();
		for (String recordingID : recordingIDs) {
			request.addRecordingID(recordingID);
		}
		send(request, RecordedMeetingException.class);
	}

	/**
	 * Returns whatever ticket string the reply holds for the given recording.
	 */
	public String generateTicket(String recordingID) throws RecordedMeetingException {
		GenerateTicketRequest request = new GenerateTicketRequest();
		request.setRecordingID(recordingID);
		GenerateTicketResponse response = (GenerateTicketResponse) send(request, RecordedMeetingException.class);
		return response.getTicket();
	}

	/**
	 * Mirrors assignCategories: one request carries every ID followed by every category.
	 */
	public void unassignCategories(String[] recordingIDs, String[] categories) throws RecordedMeetingException {
		UnassignRecordingCategoryRequest request = new UnassignRecordingCategoryRequest();
		for (String recordingID : recordingIDs) {
			request.addRecordingID(recordingID);
		}
		for (String category : categories) {
			request.addCategory(category);
		}
		send(request, RecordedMeetingException.class);
	}

	/**
	 * Passes the caller's object to the request as it is, with no null checks or field filtering.
	 */
	public void updateRecording(IRecordedMeeting recording) throws RecordedMeetingException {
		UpdateRecordingInfoRequest request = new UpdateRecordingInfoRequest();
		request.setRecordingInfo(recording);
		send(request, RecordedMeetingException.class);
	}

	/**
	 * Uses the send overload without an exception class, so failures surface as the
	 * ServerControlException declared here instead of a recording exception.
	 */
	@Override
	public IRecorderConfig getRecorderConfig() throws ServerControlException {
		GetRecorderConfigRequest request = new GetRecorderConfigRequest();
		GetRecorderConfigResponse response = (GetRecorderConfigResponse) send(request);
		return response.getRecorderConfig();
	}

	/**
	 * Same pattern as getRecorderConfig, for the license data.
	 */
	@Override
	public IRecorderLicense getRecorderLicense() throws ServerControlException {
		GetRecorderLicenseRequest request = new GetRecorderLicenseRequest();
		GetRecorderLicenseResponse response = (GetRecorderLicenseResponse) send(request);
		return response.getRecorderLicense();
	}

	/**
	 * Same pattern as getRecorderConfig, for the status data.
	 */
	@Override
	public IRecorderStatus getRecorderStatus() throws ServerControlException {
		GetRecorderStatusRequest request = new GetRecorderStatusRequest();
		GetRecorderStatusResponse response = (GetRecorderStatusResponse) send(request);
		return response.getRecorderStatus();
	}

	/**
	 * Passes SliderException.class so that failures go through the slider branch of
	 * translateError.
	 */
	public void deleteSlideSet(String sSessionID) throws SliderException {
		DeleteSlidesRequest request = new DeleteSlidesRequest();
		request.setSliderSessionID(sSessionID);
		send(request, SliderException.class);
	}

	public ISliderSession getSlideSetInfo(String sSessionID) throws SliderException {
		GetSliderSessionRequest request = new GetSliderSessionRequest();
		request.setSliderSessionID(sSessionID);
		// Relies on the reply type matching GetSliderSessionRequest, as the other queries do.
		GetSliderSessionResponse response = (GetSliderSessionResponse) send(request, SliderException.class);
		return response.getSliderSession();
	}

	public ISliderSession[] listSlideSetInfo() throws SliderException {
		ListSliderSessionsRequest request = new ListSliderSessionsRequest();
		ListSliderSessionsResponse response = (ListSliderSessionsResponse) send(request, SliderException.class);
		return response.getSliderSessions();
	}

	/**
	 * Unlike startRecording, the PIN is handed over as char[] without being converted to a String,
	 * and it is set only when present.
	 */
	public String startSliderSession(String sMeetingID, char[] meetingPIN, String sPresenterID) throws SliderException {
		StartSliderSessionRequest request = new StartSliderSessionRequest();
		request.setMeetingID(sMeetingID);
		if (meetingPIN != null) {
			request.setMeetingPIN(meetingPIN);
		}
		request.setPresenterID(sPresenterID);
		StartSliderSessionResponse response = (StartSliderSessionResponse) send(request, SliderException.class);
		ISliderSession session = response.getSliderSession();
		// Returns only the new session's ID. If the reply carries no session, the caller gets null
		// instead of an exception.
		return (null != session) ? session.getID() : null;
	}

	public void stopSliderSession(String sSessionID) throws SliderException {
		StopSliderSessionRequest request = new StopSliderSessionRequest();
		request.setSliderSessionID(sSessionID);
		send(request, SliderException.class);
	}

	/**
	 * Only newConfig is sent and oldConfig is never read. A null newConfig sends nothing, and a
	 * config that is not an IRecordingServerConfig throws ClassCastException before any request is
	 * built.
	 */
	@Override
	public void configureServer(IServerConfig newConfig, IServerConfig oldConfig) throws ServerControlException {
		if (null != newConfig) {
			SetRecorderConfigRequest request = new SetRecorderConfigRequest();
			request.setRecorderConfig((IRecordingServerConfig) newConfig);
			send(request);
		}
	}

	@Override
	public IServerConfig getServerConfig() throws ServerControlException {
		// Makes one round trip through getRecorderConfig and wraps the result in the server's
		// Config type.
		IRecorderConfig config = getRecorderConfig();
		return new RecordingServer.Config(config);
	}

	/**
	 * Every notification is dispatched. Only recording-failure notifications are enriched first,
	 * with an exception built from their reason and details.
	 */
	@Override
	public void onNotificationReceived(XMLNotification notification) {
		if(notification instanceof RecordingFailedNotification) {
			RecordingFailedNotification recordingFailedNotification = (RecordingFailedNotification) notification;
			String sReason = recordingFailedNotification.getReason();
			String sDetails = recordingFailedNotification.getDetails();
			// With this class's translateError, the recording branch always returns an exception,
			// so the cause is set whenever the notification is a RecordingFailedNotification.
			RecordedMeetingException cause = translateError(RecordedMeetingException.class, sReason, sDetails);
			if(null != cause) {
				// Replaces the trace recorded inside translateError with the current call stack,
				// so the trace starts at notification handling.
				cause.setStackTrace(new Exception().getStackTrace());
				recordingFailedNotification.setCause(cause);
			}
		}
		// Dispatch happens after enrichment, so listeners already see the attached cause.
		dispatchNotification(notification);
	}

	@Override
	protected <T> boolean isNotificationAvailable(Class<? extends T> notificationType) {
		// Reports every subtype of either notification family as available, and leaves all other
		// types to the base class.
		if(RecordingNotification.class.isAssignableFrom(notificationType) || SliderNotification.class.isAssignableFrom(notificationType)) {
			return true;
		}
		return super.isNotificationAvailable(notificationType);
	}

	@Override
	protected XMLAPIHandler createXMLAPIHandler() {
		// The connector receives this control, presumably so it can route replies and
		// notifications back to it.
		return new Connector(this);
	}

	@Override
	protected com.calmelio.ctm.servers.IServer.Type getServerType() {
		return IServer.Type.RECORDING;
	}

	/**
	 * A bare keep-alive request with no exception class, so failures use the base error handling.
	 */
	@Override
	protected void keepAlive() throws ServerControlException {
		send(new KeepAliveRequest());
	}

	/**
	 * The branch is chosen by exceptionClass.isAssignableFrom, which is true for the named class
	 * and for any supertype of it. Exception.class therefore takes the recording branch, because
	 * it is tested first. A subclass such as CategoryNotFoundException.class matches neither
	 * branch and goes to super.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected <EXCEPTION extends Exception> EXCEPTION translateError(Class<EXCEPTION>exceptionClass, String returnValue,
			String errorMessage) {
		if(exceptionClass.isAssignableFrom(RecordedMeetingException.class)) {
			// translate server exceptions to recording exceptions where possible
			Exception e = null;
			// A null return value skips the lookup, which also avoids valueOf(null) throwing
			// NullPointerException, and falls through to the generic exception.
			if(null != returnValue) {
				try {
					// valueOf needs the exact, case-sensitive constant name. "RECORDING_NOT_FOUND"
					// yields RecordedMeetingNotFoundException, while "recording_not_found" throws
					// IllegalArgumentException and ends in the generic RecordedMeetingException.
					switch(XMLAPIConstants.ReturnValue.valueOf(returnValue)) {
					case CONFERENCE_IS_LOCKED:
						e = new LockedConferenceException(errorMessage);
						break;
					case INVALID_CONFERENCE_ID:
						e = new InvalidConferenceIDException(errorMessage);
						break;
					case INVALID_CONFERENCE_PASSWORD:
						e = new InvalidConferencePasswordException(errorMessage);
						break;
					case NO_CONFERENCE_PORTS_AVAILABLE:
						e = new NoConferencePortsAvailableException(errorMessage);
						break;
					case NO_RECORDING_LICENSE:
						e = new RecorderLicenseMissingException(errorMessage);
						break;
					case NOT_ENOUGH_DISK_SPACE:
						e = new NotEnoughDiskSpaceException(errorMessage);
						break;
					case RECORDER_IS_DOWN:
						e = new RecorderNotAvailableException(errorMessage);
						break;
					case RECORDING_NOT_FOUND:
						e = new RecordedMeetingNotFoundException(errorMessage);
						break;
					case RECORDINGS_IN_PROGRESS_LIMIT_REACHED:
						e = new RecordingLimitExceededException(errorMessage);
						break;
					case STORAGE_CAPACITY_LIMIT_REACHED:
						e = new MaxDiskSpaceReachedException(errorMessage);
						break;
					case RECORDING_IS_ALREADY_IN_PROGRESS:
						e = new RecordingAlreadyInProgressException(errorMessage);
						break;
					case RECORDING_CATEGORY_NOT_FOUND:
						e = new CategoryNotFoundException(errorMessage);
						break;
					case DUPLICATE_RECORDING_CATEGORY:
						e = new CategoryAlreadyExistsException(errorMessage);
						break;
					case FAILED_TO_DELETE_RECORDING:
						e = new DeleteRecordedMeetingFailedException(errorMessage);
						break;
					case RECORDER_NOT_CONFIGURED:
						e = new RecorderNotConfiguredException(errorMessage);
						break;
					// Constants without a case here also leave e null and get the generic
					// exception.
					default:
						break;
					}
				}
				catch(IllegalArgumentException iae) {
					// unknown return value, fall back to the generic exception
				}
			}
			// This branch never returns null. Every result carries errorMessage as its message,
			// and a recognised code becomes a subtype.
			return (null != e) ? (EXCEPTION) e : (EXCEPTION) new RecordedMeetingException(errorMessage);
		}
		else if(exceptionClass.isAssignableFrom(SliderException.class)) {
			// translate server exceptions to slider exceptions where possible
			Exception e = null;
			if(null != returnValue) {
				try {
					// Names are looked up in the slider package's own ReturnValue enum, not the
					// recording one used above, and only two of its constants get dedicated
					// exceptions.
					switch(com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants.ReturnValue.valueOf(returnValue)) {
					case SLIDER_SESSION_NOT_FOUND:
						e = new SliderSessionNotFoundException(errorMessage);
						break;
					case SLIDER_SESSION_ALREADY_IN_PROGRESS:
						e = new SliderSessionAlreadyInProgressException(errorMessage);
						break;
					default:
						break;
					}
				}
				catch(IllegalArgumentException iae) {
					// unknown return value, fall back to the generic exception
				}
			}
			// As in the recording branch, an unknown, null or unmapped return value produces a
			// plain SliderException.
			return (null != e) ? (EXCEPTION) e : (EXCEPTION) new SliderException(errorMessage);
		}
		// Exception classes outside both families are left to the base class mapping.
		return super.translateError(exceptionClass, returnValue, errorMessage);
	}

	/**
	 * Converts a Throwable raised while sending into the requested exception family. Connection
	 * failures mean the service was unreachable, command failures are mapped by their return
	 * value, and anything else is wrapped generically with the original as cause.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected <EXCEPTION extends Exception> EXCEPTION translateError(Class<EXCEPTION> exceptionClass, Throwable cause) {
		if(exceptionClass.isAssignableFrom(RecordedMeetingException.class)) {
			if(cause instanceof ConnectionException) {
				return (EXCEPTION) new RecorderNotAvailableException(cause.getMessage(), cause);
			} else if(cause instanceof CommandFailureException) {
				// Goes through the String-based overload above, so a failed command gets the same
				// specific type as the same code would in a notification.
				EXCEPTION error = translateError(exceptionClass, ((CommandFailureException) cause).getReturnValue(), cause.getMessage());
				if(null != error) {
					// The exceptions built by the overload above have no cause, so the failure is
					// attached here. The check avoids calling initCause twice, which would throw
					// IllegalStateException.
					if(null == error.getCause()) {
						error.initCause(cause);
					}
					return error;
				}
			}
			// Reached for causes that are neither a connection nor a command failure, for example
			// a runtime error during sending.
			return (EXCEPTION) new RecordedMeetingException(cause.getMessage(), cause);
		} else if(exceptionClass.isAssignableFrom(SliderException.class)) {
			if(cause instanceof ConnectionException) {
				return (EXCEPTION) new SliderNotAvailableException(cause.getMessage(), cause);
			} else if(cause instanceof CommandFailureException) {
				EXCEPTION error = translateError(exceptionClass, ((CommandFailureException) cause).getReturnValue(), cause.getMessage());
				if(null != error) {
					if(null == error.getCause()) {
						error.initCause(cause);
					}
					return error;
				}
			}
			// Generic slider wrapper, keeping the original Throwable as its cause.
			return (EXCEPTION) new SliderException(cause.getMessage(), cause);
		}
		// Any other exception class is left to the base class.
		return super.translateError(exceptionClass, cause);
	}

}
