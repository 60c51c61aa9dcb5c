/*
 * Holds the shared message names, XML element names and enum types for this package's requests,
 * responses and notifications. Request constructors pass the message names to setMessageName, and
 * the parsers compare incoming element names against the element constants with equals, so the
 * exact text and case must match what is on the wire. The enums are either written out by their
 * constant names or resolved from element text through XMLAPIHelper.parseEnumValue.
 */
package com.calmelio.ctm.icm.xmlapi;

public final class XMLAPIConstants {

	/**
	 * Names used as message identifiers or as element names, grouped ahead of the alphabetical
	 * element list below.
	 */
	public static final String AVAILABLE_GEOMETRIES_MODE = "Available_Geometries_Mode";
	public static final String CALLSTATUS = "CallStatus";
	public static final String CALLTYPE = "CallType";
	public static final String CONFERENCE_EXTENDED_NOTIFICATION = "Conference_Extended_Notification";
	public static final String CONFERENCE_STRUCTURE_UPDATED_NOTIFICATION = "Conference_Structure_Updated_Notification";
	/**
	 * Matched exactly, so changing a value's case breaks the comparison.
	 */
	public static final String SDS_NOTIFICATION = "SDS_Notification";
	public static final String PASSWORD = "Password";
	public static final String CHPASSWORD = "ChPassword";
	public static final String STREAMINGENABLED = "StreamingEnabled";
	public static final String LECTUREMODE = "LectureMode";
	public static final String NEWENDTIME = "NewEndTime";
	public static final String NEWUNIVERSALENDTIME = "NewUniversalEndTime";
	public static final String NOSELFSEE = "NoSelfSee";
	public static final String EXTENDEDTIME = "ExtendedTime";
	public static final String SCOPIAPID = "SCOPIAPID";
	public static final String GUCID = "GUCID";
	public static final String ALLOWRECORDING = "AllowRecording";
	/**
	 * WaitingRoomStateChangedNotification reads its start-recording flag from this element.
	 */
	public static final String RECORDIMMEDIATELY = "RecordImmediately";
	/**
	 * RecordRequestNotification stores the value of this element through getUserID.
	 */
	public static final String USERID = "UserID";
	public static final String ALLOWSTREAMING = "AllowStreaming";
	public static final String AUTOSWITCH = "AutoSwitch";
	public static final String RECORDINGDURATION = "RecordingDuration";
	public static final String RECORDINGQUALITY = "RecordingQuality";
	public static final String RETURNVALUE = "ReturnValue";
	/**
	 * Each request class passes its name to setMessageName in its constructor. The response names
	 * sit beside them as pairs.
	 */
	public static final String RETRIEVE_CONFERENCE_REQUEST = "Retrieve_Conference_Request";
	public static final String RETRIEVE_CONFERENCE_RESPONSE = "Retrieve_Conference_Response";
	public static final String RETRIEVE_SERVER_VERSION_REQUEST = "Retrieve_Server_Version_Request";
	public static final String RETRIEVE_SERVER_VERSION_RESPONSE = "Retrieve_Server_Version_Response";
	public static final String SET_P2P_CALL_STATUS_REQUEST = "Set_P2P_Call_Status_Request";
	public static final String SET_P2P_CALL_STATUS_RESPONSE = "Set_P2P_Call_Status_Response";
	public static final String SET_RECORDING_STATUS_REQUEST = "Set_Recording_Status_Request";
	public static final String SET_RECORDING_STATUS_RESPONSE = "Set_Recording_Status_Response";
	/**
	 * Used by RetrieveSDSListRequest, whose response collects SDS elements.
	 */
	public static final String RETRIEVE_SDS_LIST_REQUEST = "Retrieve_SDS_List_Request";
	public static final String RETRIEVE_SDS_LIST_RESPONSE = "Retrieve_SDS_List_Response";
	/**
	 * Named for the notification that SDSUpdatedNotification parses into an Operation and an
	 * SDSInfo.
	 */
	public static final String SDS_UPDATED_NOTIFICATION = "SDS_Updated_Notification";
	
	//element names
	public static final String ACCESSPIN = "AccessPIN";
	/**
	 * Element names, kept alphabetical.
	 */
	public static final String ACCESSURL = "AccessURL";
	public static final String ADDRESS = "Address";
	public static final String ADDRESSTYPE = "AddressType";
	/**
	 * The response parsers treat this as the parent whose direct children become conference
	 * properties and inside which Layout and MCU holders are opened.
	 */
	public static final String CONFERENCE = "Conference";
	public static final String CONFGID = "ConfGID";
	/**
	 * SetRecordingStatusRequest writes its dial number under this name.
	 */
	public static final String CONFID = "ConfId";
	public static final String CONST = "ConSt";
	/**
	 * SDSUpdatedNotification skips this name at the root without a warning.
	 */
	public static final String COOKIE = "Cookie";
	public static final String CURRENTGEOMETRY = "CurrentGeometry";
	public static final String CUSTOM = "Custom";
	public static final String DESCRIPTION = "Description";
	public static final String DIALABLECONFERENCEID = "DialableConferenceId";
	public static final String DIALABLENUMBER = "DialableNumber";
	public static final String DIALSTRPREFIX = "DialStrPrefix";
	public static final String DYNAMIC = "Dynamic";
	public static final String EDITION = "Edition";
	public static final String ENDTIME = "EndTime";
	public static final String ENTITYID = "EntityID";
	public static final String EXTERNALORGANIZATION = "ExternalOrganization";
	public static final String EXTERNALUSERID = "ExternalUserId";
	public static final String FIRSTNAME = "FirstName";
	public static final String FRAMETITLESTATUS = "FrameTitleStatus";
	/**
	 * Read at the root of a conference response. Its counterpart below is written by the request
	 * only when a dial number is present.
	 */
	public static final String FULLLAYOUTDATAFILLED = "FullLayoutDataFilled";
	public static final String FULLLAYOUTDATAREQUIRED = "FullLayoutDataRequired";
	public static final String GEOMETRY = "Geometry";
	public static final String H323ID = "H323ID";
	public static final String INVITE_PART = "Invite_Part";
	public static final String IP = "IP";
	public static final String IPADDRESS = "IPAddress";
	public static final String LASTNAME = "LastName";
	/**
	 * Start and end tags of this element bound one LayoutInfo in the conference response.
	 */
	public static final String LAYOUT = "Layout";
	public static final String LAYOUTID = "LayoutId";
	public static final String LAYOUTTYPE = "LayoutType";
	public static final String LOCATION = "Location";
	public static final String LPPON = "LPPOn";
	public static final String MAXBANDWIDTH = "MaxBandwidth";
	public static final String MAXBW = "MaxBW";
	/**
	 * Start and end tags of this element bound one MCUInfo in the conference response.
	 */
	public static final String MCU = "MCU";
	public static final String MEETINGPIN = "MeetingPin";
	public static final String MEETINGTYPEPREFIX = "MeetingTypePrefix";
	public static final String MODERATORPIN = "ModeratorPin";
	public static final String NAME = "Name";
	public static final String ONETIMEPINREQUIRED = "OneTimePinRequired";
	public static final String OPERATION = "Operation";
	/**
	 * Written first by both request builders when set, and read at the root by two response
	 * parsers.
	 */
	public static final String ORGANIZATION = "Organization";
	public static final String ORGANIZATIONID = "OrganizationID";
	public static final String ORGANIZERID = "OrganizerID";
	public static final String OWNERPIN = "OwnerPIN";
	/**
	 * One node is written per added parameter inside RecordingStatus.
	 */
	public static final String PARAM = "Param";
	public static final String PART = "Part";
	public static final String PID = "PID";
	public static final String POSITIONID = "PositionId";
	/**
	 * The opening and closing node around the recording status fields.
	 */
	public static final String RECORDINGSTATUS = "RecordingStatus";
	public static final String REQUESTID = "RequestID";
	/**
	 * Each element with this name becomes one SDSInfo, either as a list entry or as the single
	 * entry of an update notification.
	 */
	public static final String SDS = "SDS";
	public static final String SOURCE = "Source";
	public static final String SOURCE_LIST = "Source_List";
	public static final String STARTTIME = "StartTime";
	public static final String STATUS = "Status";
	public static final String STREAMINGSTATUS = "StreamingStatus";
	public static final String SUBJECT = "Subject";
	public static final String TIMEZONE = "TimeZone";
	public static final String TYPE = "Type";
	/**
	 * Read only at the root of the server version response, together with Edition.
	 */
	public static final String VERSION = "Version";
	public static final String VIDEOROLE = "VideoRole";
	public static final String VIEWID = "ViewId";
	public static final String VIRTUALROOM = "VirtualRoom";	
	public static final String WAITINGROOMSTATUS = "WaitingRoomStatus";	

	//misc
	public static enum CallStatus { STARTED, ENDED, FAILED };	
	/**
	 * Constant names are kept exactly as written.
	 */
	public static enum CallType { SIP, TURN };
	
	/**
	 * Error names are kept as uppercase constants, so their text comes from the constant names.
	 */
	public static enum ConferenceError {
		ERC_CONFERENCE_MEETING_TYPE_MISMATCH,
		ERC_CONFERENCE_UPCOMING_CONFERENCE,
		ERC_CONFERENCE_UPCOMING_CONFERENCE_CONFLICT,
		ERC_CONFERENCE_NO_DEFAULT_MEETING_TYPE,
		ERC_CONFERENCE_CONFERENCE_NOT_FOUND,
		ERC_CONFERENCE_INVALID_ARGUMENT
	};
	
	/**
	 * SetRecordingStatusRequest writes the chosen constant with toString. No constant overrides
	 * it, so the text sent is the constant name itself, and renaming a constant changes that text.
	 */
	public static enum RecordingStatusCode {
		RECORDING_STARTED,
		RECORDING_FINISHED,
		ERC_INTERNAL_ERROR,
		ERC_RECORDER_IS_DOWN,
		ERC_NO_RECORDING_LICENSE,
		ERC_NOT_ENOUGH_DISK_SPACE,
		ERC_STORAGE_CAPACITY_LIMIT_REACHED,
		ERC_RECORDINGS_IN_PROGRESS_LIMIT_REACHED,
		ERC_NO_CONFERENCE_PORTS_AVAILABLE,
		ERC_INVALID_CONFERENCE_ID,
		ERC_INVALID_CONFERENCE_PASSWORD,
		ERC_CONFERENCE_IS_LOCKED,
		ERC_RECORDING_IS_ALREADY_IN_PROGRESS,
		ERC_MAX_DURATION_REACHED,
		ERC_FILE_SIZE_LIMIT_REACHED,
		ERC_NO_RECORDER,
		ERC_RECORDING_IS_NOT_ALLOWED,
		ERC_NO_RECORDING_OWNER
	}; 
	
	/**
	 * SDSUpdatedNotification resolves its root-level Operation element against this enum through
	 * XMLAPIHelper.parseEnumValue.
	 */
	public static enum Operation { CREATED, MODIFIED, REMOVED };
}
