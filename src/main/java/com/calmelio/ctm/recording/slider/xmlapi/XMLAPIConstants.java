/*
 * Holds the fixed strings that the slider XML interface uses on both sides of the exchange. These
 * are the message names that requests and responses set as their own name, the notification names,
 * the element names that Helper writes and the parsers compare against, and the application and
 * version names. Parsers match these with String.equals, which is case-sensitive, so any change
 * here must still agree with what the other end sends.
 */
package com.calmelio.ctm.recording.slider.xmlapi;

/**
 * XML API constants.
 *
 */
public final class XMLAPIConstants
{
	/**
	 * Request and response names come in pairs. Request constructors pass the request name to
	 * setMessageName, and StartSliderSessionResponse sets its response name the same way.
	 */
	public static final String DELETE_SLIDES_REQUEST = "Delete_Slides_Request";
	public static final String DELETE_SLIDES_RESPONSE = "Delete_Slides_Response";
	public static final String GET_SLIDE_REQUEST = "Get_Slide_Request";
	public static final String GET_SLIDE_RESPONSE = "Get_Slide_Response";
	public static final String GET_SLIDER_SESSION_REQUEST = "Get_Slider_Session_Request";
	public static final String GET_SLIDER_SESSION_RESPONSE = "Get_Slider_Session_Response";
	public static final String LIST_SLIDER_SESSIONS_REQUEST = "List_Slider_Sessions_Request";
	public static final String LIST_SLIDER_SESSIONS_RESPONSE = "List_Slider_Sessions_Response";
	public static final String START_SLIDER_SESSION_REQUEST = "Start_Slider_Session_Request";
	public static final String START_SLIDER_SESSION_RESPONSE = "Start_Slider_Session_Response";
	public static final String STOP_SLIDER_SESSION_REQUEST = "Stop_Slider_Session_Request";
	public static final String STOP_SLIDER_SESSION_RESPONSE = "Stop_Slider_Session_Response";

	// notifications
	public static final String NEW_SLIDE_NOTIFICATION = "New_Slide_Notification";
	public static final String SLIDER_SESSION_DELETED_NOTIFICATION = "Slider_Session_Deleted_Notification";
	public static final String SLIDER_SESSION_FAILED_NOTIFICATION = "Slider_Session_Failed_Notification";
	public static final String SLIDER_SESSION_STARTED_NOTIFICATION = "Slider_Session_Started_Notification";
	public static final String SLIDER_SESSION_STOPPED_NOTIFICATION = "Slider_Session_Stopped_Notification";

	// xml nodes
	public static final String DETAILS = "Details";
	/**
	 * Element names. Helper reads and writes seven of these as children of SliderSession:
	 * SliderSessionID, MeetingID, PresenterID, SlideCount, MeetingTimestamp, PresenterTimestamp
	 * and Status.
	 */
	public static final String MEETING_ID = "MeetingID";
	/**
	 * StartSliderSessionRequest.setMeetingPIN writes this node from a char array.
	 */
	public static final String MEETING_PIN = "MeetingPIN";
	public static final String MEETING_TIMESTAMP = "MeetingTimestamp";
	public static final String PRESENTER_ID = "PresenterID";
	public static final String PRESENTER_TIMESTAMP = "PresenterTimestamp";
	public static final String REASON = "Reason";
	public static final String REQUEST_ID = "RequestID";
	public static final String RETURN_VALUE = "ReturnValue";
	public static final String ERROR_DETAILS = "ErrorDetails";
	public static final String SLIDE_COUNT = "SlideCount";
	public static final String SLIDE_NUMBER = "SlideNumber";
	/**
	 * Wrapper element: any value whose innermost parent has this name is copied onto a
	 * SliderSession by the response and notification parsers.
	 */
	public static final String SLIDER_SESSION = "SliderSession";
	public static final String SLIDER_SESSION_ID = "SliderSessionID";
	/**
	 * Wraps the SliderSession elements of a List_Slider_Sessions_Response.
	 */
	public static final String SLIDER_SESSION_LIST = "SliderSessionList";
	public static final String STATUS = "Status";
	public static final String VERSION = "Version";

	// application and version names
	public static final String SLIDER = "SLIDER";
	public static final String SLIDER_XML_API = "SliderXMLAPI";
	public static final String VERSION_1_0 = "Version 1.0";

	/**
	 * As with any enum, a constant's toString gives its own name, so REQUEST_FAILED reads back as
	 * REQUEST_FAILED.
	 */
	public enum ReturnValue {OK, REQUEST_FAILED, SLIDER_SESSION_NOT_FOUND, SLIDER_SESSION_ALREADY_IN_PROGRESS};
	
	private XMLAPIConstants()
	{
		/*
		 * To prevent this class from being instantiated.
		 */
	}
}
