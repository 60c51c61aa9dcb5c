/*
 * Holds the fixed string values this package uses for call status, call disconnect mode and
 * desktop component names. The class has only public static final String fields and no methods.
 * The disconnect modes are grouped by who ends the call (client, server, manager, and further
 * initiators) and by normal versus error, with a more specific reason appended as a suffix.
 * Because every value is a plain String, callers compare them with equals, and the match is
 * case-sensitive.
 */
package com.calmelio.ctm.cs;

public final class CSConstants {
	/**
	 * Call status values. Each is a single capitalised word except RingBack, which keeps an inner
	 * capital, so a received status must match that exact casing.
	 */
	public static final String CALLSTATUS_CREATED = "Created";
	public static final String CALLSTATUS_PLACED = "Placed";
	public static final String CALLSTATUS_CONNECTED = "Connected";
	public static final String CALLSTATUS_DISCONNECTED = "Disconnected";
	public static final String CALLSTATUS_CALLING = "Calling";
	public static final String CALLSTATUS_DELETED = "Deleted";
	public static final String CALLSTATUS_RINGBACK = "RingBack";
	public static final String CALLSTATUS_READY = "Ready";
	public static final String CALLSTATUS_COMPLETED = "Completed";
	public static final String CALLSTATUS_FAILED = "Failed";
	
	/**
	 * Two fallback disconnect modes: Uninitialized for a mode not yet set, and UnknownDisconnect
	 * for one that fits no other group.
	 */
	public static final String DISCONNECTMODE_UNINITIALIZED = "Uninitialized";
	public static final String DISCONNECTMODE_UNKNOWNDISCONNECT = "UnknownDisconnect";

	/**
	 * Normal client-initiated modes. The plain value is the general case, and each longer value
	 * appends a reason to the same prefix, such as NormalClientInitiated plus Hangup. A prefix
	 * test therefore matches the whole family, while equals matches one reason.
	 */
	public static final String DISCONNECTMODE_NORMALCLIENTINITIATED = "NormalClientInitiated";
	public static final String DISCONNECTMODE_NORMALCLIENTINITIATEDHANGUP = "NormalClientInitiatedHangup";
	public static final String DISCONNECTMODE_NORMALCLIENTINITIATEDREJECT = "NormalClientInitiatedReject";
	public static final String DISCONNECTMODE_NORMALCLIENTINITIATEDBUSY = "NormalClientInitiatedBusy";
	public static final String DISCONNECTMODE_NORMALCLIENTINITIATEDTIMEOUT = "NormalClientInitiatedTimeout";

	/**
	 * Error client-initiated modes, using the same prefix-plus-reason pattern as the normal client
	 * group.
	 */
	public static final String DISCONNECTMODE_ERRORCLIENTINITIATED = "ErrorClientInitiated";
	public static final String DISCONNECTMODE_ERRORCLIENTINITIATEDRESOURCEISSUE = "ErrorClientInitiatedResourceIssue";
	public static final String DISCONNECTMODE_ERRORCLIENTINITIATEDUNAUTHORIZED = "ErrorClientInitiatedUnauthorized";
	public static final String DISCONNECTMODE_ERRORCLIENTINITIATEDCALLEDPARTYUNKNOWN = "ErrorClientInitiatedCalledPartyUnknown";
	public static final String DISCONNECTMODE_ERRORCLIENTINITIATEDINVALIDREVISION = "ErrorClientInitiatedInvalidRevision";
	public static final String DISCONNECTMODE_ERRORCLIENTINITIATEDUNREACHABLE = "ErrorClientInitiatedUnreachable";

	/**
	 * Normal server-initiated modes. One more member of this family, ClientChangingConf, is
	 * declared further down among the server error values.
	 */
	public static final String DISCONNECTMODE_NORMALSERVERINITIATED = "NormalServerInitiated";
	public static final String DISCONNECTMODE_NORMALSERVERINITIATEDREJECT = "NormalServerInitiatedReject";
	public static final String DISCONNECTMODE_NORMALSERVERINITIATEDCONFEXPIRED = "NormalServerInitiatedConfExpired";
	public static final String DISCONNECTMODE_NORMALSERVERINITIATEDASSOCIATECALLOBJECTS = "NormalServerInitiatedAssociateCallObjects";

	/**
	 * Error server-initiated modes, the largest group. Each value is the prefix
	 * ErrorServerInitiated followed by a reason.
	 */
	public static final String DISCONNECTMODE_ERRORSERVERINITIATED = "ErrorServerInitiated";
	/**
	 * The field name differs slightly from the others, but its value follows the same
	 * ErrorServerInitiated prefix pattern as the rest of the group.
	 */
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEUNREACHABLE = "ErrorServerInitiatedUnreachable";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDTEMPDENY = "ErrorServerInitiatedTempDeny";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDDENYLIST = "ErrorServerInitiatedDenyList";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDTIMEOUT = "ErrorServerInitiatedTimeout";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDINVALIDCODEC = "ErrorServerInitiatedInvalidCodec";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDINVALIDAUDIOCODEC = "ErrorServerInitiatedInvalidAudioCodec";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDINVALIDVIDEOCODEC = "ErrorServerInitiatedInvalidVideoCodec";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDINSUFFICIENTBANDWIDTH = "ErrorServerInitiatedInsufficientBandwidth";
	/**
	 * The field name ends in SSRC, while its value reads DuplicateRtpSsrc. Code that matches
	 * received text must use the value, not a form built from the field name.
	 */
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDDUPLICATESSRC = "ErrorServerInitiatedDuplicateRtpSsrc";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDCUDATAEJECTPARTY = "ErrorServerInitiatedCuDataEjectParty";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDNORESOURCE = "ErrorServerInitiatedNoResource";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDNOMATCHINGCAPABILITIES = "ErrorServerInitiatedNoMatchingCapabilities";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDCONFERENCEFULL = "ErrorServerInitiatedConferenceFull";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDLICENSEEXCEEDED = "ErrorServerInitiatedLicenseExceeded";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDMAXSENDERSEXCEEDED = "ErrorServerInitiatedMaxSendersExceeded";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDMAXLURKERSEXCEEDED = "ErrorServerInitiatedMaxLurkersExceeded";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDREVERSECASCADENOTSUPPORTED = "ErrorServerInitiatedReverseCascadeNotSupported";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDCALLFAILEDNOTREGISTEREDTOGK = "ErrorServerInitiatedCallFailedNotRegisteredToGK";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDADMISSIONREQUESTNOTCONFIRMED = "ErrorServerInitiatedAdmissionRequestNotConfirmed";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDINVALIDENDPOINTTYPE = "ErrorServerInitiatedInvalidEndpointType";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDINVALIDADDRESS = "ErrorServerInitiatedInvalidAddress";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDINCORRECTPASSWORD = "ErrorServerInitiatedIncorrectPassword";
	public static final String DISCONNECTMODE_ERRORSERVERINITIATEDINVALIDENCRYPTIONSETTING = "ErrorServerInitiatedInvalidEncryptionSetting";
	/**
	 * This value belongs to the normal server-initiated family even though it sits among the error
	 * values, so a prefix test for NormalServerInitiated will include it.
	 */
	public static final String DISCONNECTMODE_NORMALSERVERINITIATEDCLIENTCHANGINGCONF = "NormalServerInitiatedClientChangingConf";

	/**
	 * Manager-initiated modes. There is one normal value and two error values, one of them
	 * carrying a called-party reason.
	 */
	public static final String DISCONNECTMODE_NORMALMANAGERINITIATED = "NormalManagerInitiated";
	public static final String DISCONNECTMODE_ERRORMANAGERINITIATED = "ErrorManagerInitiated";
	public static final String DISCONNECTMODE_ERRORMANAGERINITIATEDCALLEDPARTYUNKNOWN = "ErrorManagerInitiatedCalledPartyUnknown";

	/**
	 * A further initiator group. The first value has the bare prefix, and the rest append a
	 * reason, for example a full conference or a locked meeting.
	 */
	public static final String DISCONNECTMODE_SCOPIAMCUINITIATED = "ScopiaMCUInitiated";
	public static final String DISCONNECTMODE_SCOPIAMCUINITIATEDCONFERENCEISFULL = "ScopiaMCUInitiatedConferenceIsFull";
	public static final String DISCONNECTMODE_SCOPIAMCUINITIATEDCONFERENCEATADMINISTRATORLIMIT = "ScopiaMCUInitiatedConferenceAtAdministratorLimit";
	public static final String DISCONNECTMODE_SCOPIAMCUINITIATEDMCUISFULL = "ScopiaMCUInitiatedMcuIsFull";
	public static final String DISCONNECTMODE_SCOPIAMCUINITIATEDMEETINGISLOCKED = "ScopiaMCUInitiatedMeetingIsLocked";
	public static final String DISCONNECTMODE_SCOPIAMCUINITIATEDENCRYPTIONISREQUIRED = "ScopiaMCUInitiatedEncryptionIsRequired";
	public static final String DISCONNECTMODE_SCOPIAMCUINITIATEDINVALIDMEETING = "ScopiaMCUInitiatedInvalidMeeting";
	public static final String DISCONNECTMODE_SCOPIAMCUINITIATEDDISCONNECTEDBYMODERATOR = "ScopiaMCUInitiatedDisconnectedByModerator";
	public static final String DISCONNECTMODE_SCOPIAMCUINITIATEDCONFERENCEDISCONNECTEDBYMODERATOR = "ScopiaMCUInitiatedConferenceDisconnectedByModerator";

	/**
	 * Non-standard modes put the initiator first with no Normal or Error part. As a result, prefix
	 * tests for NormalClientInitiated or ErrorManagerInitiated do not match these values.
	 */
	public static final String DISCONNECTMODE_MANAGERINITIATEDNONSTANDARD = "ManagerInitiatedNonStandard";
	public static final String DISCONNECTMODE_CLIENTINITIATEDNONSTANDARD = "ClientInitiatedNonStandard";

	/**
	 * Desktop component names. Unlike the status and mode values, these contain a space, for
	 * example "Desktop Recorder".
	 */
	public static final String DESKTOP_RECORDER = "Desktop Recorder";
	public static final String DESKTOP_SERVER = "Desktop Server";
	public static final String DESKTOP_STREAMING = "Desktop Streaming";
	public static final String DESKTOP_SLIDER = "Desktop Slider";

}
