package com.calmelio.ctm.conference;

/**
 * Reason for why a conference call was rejected.
 */
public enum RejectReason {
	
	/**
	 * Undefined has ordinal 0 and is also the fallback of valueOf(int). Ordinals serve as numeric
	 * codes, so inserting, removing or reordering constants shifts the meaning of every later
	 * code. For example, 1 maps to NoRouteToDestination and 2 to NoE164InSource.
	 */
	Undefined,
	/// <summary>
	/// The gatekeeper or gatekeeper application proxy can't find a route to the destination,
	/// either dialedDigits or DestinationUri is invalid.
	/// The endpoint does not have a required account, such as an H.323 ID or E.164, 
	/// that is needed to initiate this meeting.
	/// For example, if the V2IWebManager or V2IAppManager tell Gatekeeper to initiate a call, 
	/// and the destinationUri is different from the gatekeeper application associated with 
	/// the call proxy.
	/// </summary>
	NoRouteToDestination, 

	/// <summary>
	/// The endpoint does not have an E.164 that is needed to initiate this meeting
	/// </summary>
	NoE164InSource, 
	
	/// <summary>
	/// The endpoint does not have the H232ID that is needed to initiate this meeting
	/// </summary>
	NoIPInSource, 
	
	/// <summary>
	/// If you had reserved/registered dialedDigits from a third party, the Gatekeeper cannot 
	/// find a route to the destination even though dialedDigits is valid.
	/// Gatekeeper doesn’t return this value.
	/// </summary>
	RejectedByThirdParty, 

	/// <summary>
	/// For rtWebManager user web UCA, the user enters wrong password for the room.
	/// </summary>
	PasswordMismatched,

	/// <summary>
	/// The conference is locked and shouldn't be able to accept any more participants.
	/// </summary>
	MeetingIsLocked,

	/// <summary>
	/// The MCU doesn't support dial-in conferences, but the endpoint attempted to dial in anyway.
	/// </summary>
	DisallowDialIn,

	/// <summary>
	/// The MCU doesn't allow SIP/ISDN/Mobile endpoints to dial in, but this endpoint attempted to anyway.
	/// </summary>
	DisallowUnknownISDNDialIn,

	/// <summary>
	/// The MCU's Telephony Service must be enabled when a SIP/ISDN/Mobile endpoint attempts to dial-in, but it isn't.
	/// </summary>
	MeetingNotReady,

	/// <summary>
	/// Exceeded the maximum limited calls.
	/// </summary>
	ExceedMaxCallLimitation,

	/// <summary>
	/// The MCU's system configuration doesn't allow multipoint conferences, but this conference requested multipoint support.
	/// </summary>
	DisallowInitiateMultiPointMeeting,

	/// <summary>
	/// The system configuration doesn't allow virtual room meetings, but this conference requested a virtual room.
	/// </summary>
	DisallowInitiateVirtualRoomMeeting,

	/**
	 * This constant holds its own ordinal between the two virtual room constants around it;
	 * removing it would change the codes of all constants after it.
	 */
	VirtualRoomIsDisabled, 

	/// <summary>
	/// The system configuration is configured only to allow virtual rooms, but this conference requested a non-virtual room.
	/// </summary>
	DisallowInitiateNonVirtualRoomMeeting,

	/// <summary>
	/// The MCU isn't configured to allow P2P conferences, but this endpoint called a P2P conference anyway.
	/// </summary>
	DisallowInitiateP2PMeeting,

	/// <summary>
	/// TA. Meet me string was conflicted with other room's virtual room dialstring.
	/// </summary>
	DialingNumberConflictWithOtherMeeting, 

	/// <summary>
	/// No GW is available for calls.
	/// </summary>
	GWUnavailable, 

	/// <summary>
	/// Resources on all available GWs assigned to current GW service are insufficient.
	/// </summary>
	GWNoResource,

	/// <summary>
	/// The GW service provided does not match that required by the conference's routing rules.
	/// </summary>
	NoMatchGWService, 
	
	/// <summary>
	/// The connected MCU has not defined a default MCU service, but it needs one.
	/// </summary>
	NoDefaultMCUService,

	/// <summary>
	/// The MCU service required for this conference has not been associated with the MPC.
	/// </summary>
	MCUServiceNoAssociation, 
	
	/// <summary>
	/// There are no available MPCs to assign to this conference.
	/// </summary>
	MCUNoResource, 
	
	/// <summary>
	/// The Master MVP is reported to have no more resources, but the conference needs one.
	/// </summary>
	MasterMVPNoResource,
	
	/// <summary>
	/// The MPC assigned to this conference has not reported its status, but the VRA needs it to do so.
	/// </summary>
	MCUDeviceError,
	
	/// <summary>
	/// Some access server is congested.
	/// For TA, all the domains where User and Server at are congested or client can't obtain an IP of access server for this domain.
	/// </summary>
	NetworkCongestion,

	/// <summary>
	/// No TA Server is startup or all servers service is suspend or the access server with the pid is suspend or not startup.
	/// </summary>
	NetworkNotReachable, 

	/// <summary>
    /// Meeting start failed. There is no module, VRA unique the meeting id.
    /// </summary>
	MeetingStartFailed,

	/// <summary>
    /// External scheduler returned failure
    /// </summary>
	ScheduleFailed, 
	
	/// <summary>
	/// There is no authorizer license.  Web manager and service manager do not require authorizer license.
	/// </summary>
	AuthorizerLicenseInvalid,

	/// <summary>
	/// The endpoint's conference is rejected because the organization part of the conference URI was not defined in Authorizer.
	/// </summary>
	NoOrganizationFound,

	/// <summary>
	/// The conference was rejected by the Authorizer.
	/// </summary>
	RejectedByAuthorizer,

	/// <summary>
	///  The gatekeeper needs a license to make a call.
	/// </summary>
	GatekeeperLicenseInvalid,  

	/// <summary>
	/// The call cap for this endpoint is full. 
	/// </summary>
	GatekeeperCallCapFull,  

	/// <summary>
	/// Generated One Time PIN virtual room used and exceeded the maximum number of times this room can be used. 
	/// </summary>
	OneTimePINVirtualRoomUnusable,
	
	/// <summary>
	/// The inner network congestion.
	/// </summary>
	InnerNetworkCongestion,
	
	/// <summary>
	/// The cross network congestion.
	/// </summary>
	CrossNetworkCongestion,	 
	
	/// <summary>
	/// No MCU online while secure meeting need a MCU.
	/// </summary>
	NoMCUOnline,	
	
	/// <summary>
	/// On MCU connected while secure meeting need a MCU.
	/// </summary>
	NoMCUConnected,	
	
	
	/// <summary>
	/// MPC failure.
	/// </summary>
	MpcFailure,
	
	/// <summary>
	/// The registration failed.
	/// </summary>
	RegistrationFailed,
	 
	/// <summary>
	/// There are no resources available to create a conference.
	/// </summary>
	NoResources,
	
	/// <summary>
	/// No audio MP resources, so the user cannot dial in.
	/// </summary>
	AudioNoMP, 

	/// <summary>
	/// No video MP resources, so the user cannot join the conference.
	/// </summary>
	VideoNoMP,
	
	/// <summary>
	/// There are no audio media stream resources,  so the user cannot join the conference.
	/// </summary>
	AudioNoResources,

	/// <summary>
	/// There are no video media stream resources, so the user cannot join the conference.
	/// </summary>
	VideoNoResources,
	
	/// <summary>
	/// The number of audio participants exceeds the conference audio limit.
	/// </summary>
	AudioTooManyParticipants, 

	/// <summary>
	/// The number of video participants exceeds the conference video limit.
	/// </summary>
	VideoTooManyParticipants,

	/// <summary>
	/// The service has not yet synchronized with the vra.
	/// </summary>
	ServiceNotSynchronized, 
		
	/// <summary>
	/// There was no template to match the attributes of this conference.
	/// </summary>
	NoMatchingTemplate,

	/// <summary>
	/// The conference requires a password, and the endpoint did not provide one.
	/// </summary>
	NoPassword,

	/// <summary>
	/// Invalid MCU credentials provided (username or password).
	/// </summary>
	InvalidMCUCredentials,

	/// <summary> 
	///  Mobile User exceed user license
	/// </summary>
	MobileUserLicenseExceeded,

	/// <summary> 
	///  Mobile Guest exceed guest license
	/// </summary>
	MobileGuestLicenseExceeded,

	/// <summary> 
	///  Mobile Host is on classic mode.
	/// </summary>
	MobileHostOnClassic;

	/**
	 * Finds the reject reason with the given ordinal, or Undefined if there is none.
	 */
	public static RejectReason valueOf(int iValue) {
		// Linear scan over all constants; this int overload sits beside the String valueOf that
		// Java generates for every enum.
		for (RejectReason r : RejectReason.values()) {
		    if (r.ordinal() == iValue) {
		    	return r;
		    }
		}
		// Negative or too large codes map to Undefined instead of throwing.
		return RejectReason.Undefined;
	}
}
