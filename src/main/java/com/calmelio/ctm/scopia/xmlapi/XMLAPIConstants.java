package com.calmelio.ctm.scopia.xmlapi;

import com.calmelio.ctm.util.XmlUtils;

/**
 * Holds only the exact text of XML API message names, element names and a few values. XML names
 * are case-sensitive, so changing any string here changes what is sent and what incoming text is
 * matched against. REQUEST, RESPONSE and NOTIFICATION take their text from XmlUtils.MessageType's
 * toString() at class initialisation. Because of that they are not compile-time constants: they
 * cannot be switch case labels, and other classes read them rather than inlining them.
 */
public final class XMLAPIConstants {
	
	// XML API Request types
	public static final String REGUNREGFORALLNOTIFICATIONSREQUEST		= "RegUnreg_For_All_Notifications_Request";
	/**
	 * Each request name has a response name with the same text, ending in _Response instead of
	 * _Request. When adding a request, add its response below with a matching prefix.
	 */
	public static final String GETCONFLISTREQUEST 						= "Get_Conference_List_Request";
	public static final String GETCONFGIDBYNAMEREQUEST					= "Get_ConfGID_By_Name_Request";
	public static final String GETCONFINFOREQUEST 						= "Get_Conference_Info_Request";
	public static final String GETCONFERENCEVIDEOINFOREQUEST			= "Get_Conference_Video_Info_Request";
	public static final String CREATECONFERENCEREQUEST 					= "Create_Conference_Request";
	public static final String TERMINATECONFERENCEREQUEST 				= "Terminate_Conference_Request";
	/**
	 * The constant is named for locking, but the text on the wire is Freeze_Conference_Request.
	 * Keep the value even if the name is changed, or the request will no longer match.
	 */
	public static final String LOCKCONFERENCEREQUEST 					= "Freeze_Conference_Request";
	public static final String DELETEPARTICIPANTREQUEST				 	= "Delete_Part_Request";
	public static final String INVITEPARTICIPANTREQUEST					= "Invite_Participant_Request";
	public static final String GETPARTICIPANTINFOREQUEST				= "Get_Participant_Info_Request";
	public static final String GETPARTICIPANTLISTREQUEST 				= "Get_Participant_List_Request";
	/**
	 * The constant is named for muting, but the message is the general
	 * Part_Media_Chan_Operation_Request. Code that looks for a mute message must compare against
	 * this text.
	 */
	public static final String MUTEPARTICIPANTREQUEST					= "Part_Media_Chan_Operation_Request";
	public static final String SETWAITINGROOMSTATEREQUEST				= "Set_Waiting_Room_State_Request";
	public static final String MUTEUNMUTEALLAUDIOREQUEST				= "Mute_Unmute_All_Audio_Request";
	public static final String PARTICIPANTSETINLAYOUTREQUEST			= "Participant_Set_In_Layout_Request";
	public static final String PARTICIPANTSETOUTLAYOUTREQUEST			= "Participant_Set_Out_Layout_Request";
	public static final String TAKECONFERENCECONTROLREQUEST				= "Take_Conference_Control_Request";
	public static final String RELEASECONFERENCECONTROLREQUEST			= "Release_Conference_Control_Request";
	public static final String GETMAXCALLSREQUEST						= "Get_Max_Calls_Request";
	/**
	 * The constant name ends in SS, but the text is Get_Max_Confs_Request. Search by value, not by
	 * name.
	 */
	public static final String GETMAXCONFERENCESSREQUEST				= "Get_Max_Confs_Request";
	public static final String SHOWFRAMETITLEONOFFREQUEST				= "Show_Frame_Title_OnOff_Request";
	public static final String SETDYNAMICLAYOUTREQUEST					= "Set_Dynamic_Layout_Request";
	public static final String SETLAYOUTPARAMSREQUEST					= "Set_Layout_Params_Request";
	public static final String SETLAYOUTNOSELFSEEREQUEST 				= "Set_Layout_No_Self_See_Request";
	public static final String MOVE_PART_IN_LAYOUTS_REQUEST				= "Move_Part_In_Layouts_Request";
	public static final String SET_LECTURER_REQUEST 					= "Set_Lecturer_Request";
	public static final String UNSET_LECTURER_REQUEST 					= "Unset_Lecturer_Request";
	public static final String SEND_IMCI_REQUEST						= "Send_Imci_Request";
	public static final String FECC_REQUEST								= "FECC_Request";
	
	// XML API Response types
	public static final String REGUNREGFORALLNOTIFICATIONSRESPONSE 		= "RegUnreg_For_All_Notifications_Response";
	public static final String GETCONFLISTRESPONSE						= "Get_Conference_List_Response";
	public static final String GETCONFGIDBYNAMERESPONSE					= "Get_ConfGID_By_Name_Response";	
	public static final String GETCONFINFORESPONSE						= "Get_Conference_Info_Response";
	public static final String GETCONFERENCEVIDEOINFORESPONSE			= "Get_Conference_Video_Info_Response";
	public static final String CREATECONFERENCERESPONSE					= "Create_Conference_Response";
	public static final String TERMINATECONFERENCERESPONSE				= "Terminate_Conference_Response";
	/**
	 * This is paired with LOCKCONFERENCEREQUEST, so the text is likewise
	 * Freeze_Conference_Response, not a Lock name.
	 */
	public static final String LOCKCONFERENCERESPONSE					= "Freeze_Conference_Response";
	public static final String DELETEPARTICIPANTRESPONSE				= "Delete_Part_Response";
	public static final String INVITEPARTICIPANTRESPONSE				= "Invite_Participant_Response";
	public static final String GETPARTICIPANTINFORESPONSE				= "Get_Participant_Info_Response";
	public static final String GETPARTICIPANTLISTRESPONSE				= "Get_Participant_List_Response";
	/**
	 * This is the reply to MUTEPARTICIPANTREQUEST, so it carries the Part_Media_Chan_Operation
	 * name as well.
	 */
	public static final String MUTEPARTICIPANTRESPONSE					= "Part_Media_Chan_Operation_Response";
	public static final String SETWAITINGROOMSTATERESPONSE				= "Set_Waiting_Room_State_Response";
	public static final String MUTEUNMUTEALLAUDIORESPONSE				= "Mute_Unmute_All_Audio_Response";
	public static final String PARTICIPANTSETINLAYOUTRESPONSE			= "Participant_Set_In_Layout_Response";
	public static final String PARTICIPANTSETOUTLAYOUTRESPONSE			= "Participant_Set_Out_Layout_Response";
	public static final String TAKECONFERENCECONTROLRESPONSE			= "Take_Conference_Control_Response";
	public static final String RELEASECONFERENCECONTROLRESPONSE			= "Release_Conference_Control_Response";
	public static final String GETMAXCALLSRESPONSE						= "Get_Max_Calls_Response";
	/**
	 * Like its request, the text uses the short form Confs.
	 */
	public static final String GETMAXCONFERENCESSRESPONSE				= "Get_Max_Confs_Response";
	public static final String SHOWFRAMETITLEONOFFRESPONSE				= "Show_Frame_Title_OnOff_Response";
	public static final String SETDYNAMICLAYOUTRESPONSE 				= "Set_Dynamic_Layout_Response";
	public static final String SETLAYOUTPARAMSRESPONSE 					= "Set_Layout_Params_Response";
	public static final String SETLAYOUTNOSELFSEERESPONSE 				= "Set_Layout_No_Self_See_Response";
	public static final String MOVE_PART_IN_LAYOUTS_RESPONSE			= "Move_Part_In_Layouts_Response";
	public static final String SET_LECTURER_RESPONSE 					= "Set_Lecturer_Response";
	public static final String UNSET_LECTURER_RESPONSE 					= "Unset_Lecturer_Response";
	public static final String SEND_IMCI_RESPONSE						= "Send_Imci_Response";
	public static final String FECC_RESPONSE							= "FECC_Response";
	/**
	 * This response has no matching request in this class, so it cannot be found by swapping
	 * _Request for _Response.
	 */
	public static final String UNKNOWN_REQUEST_RESPONSE					= "Unknown_Request_Response";

	
	// XML API Notification types
	public static final String CONFCREATEDNOTIFICATION					= "Conference_Created_Notification";
	/**
	 * Notifications have no request or response partner. They are matched only by their own name.
	 */
	public static final String CONFTERMINATEDNOTIFICATION				= "Conference_Terminated_Notification";
	public static final String NEWPARTICIPANTNOTIFICATION				= "New_Participant_Notification";
	public static final String PARTICIPANTDISCONNECTEDNOTIFICATION		= "Participant_Disconnected_Notification";
	public static final String CONFERENCEUPDATEDNOTIFICATION			= "Conference_Updated_Notification";
	public static final String MPREGISTEREDNOTIFICATION					= "Mp_Registered_Notification";
	public static final String MPUNREGISTEREDNOTIFICATION				= "Mp_Unregistered_Notification";
	public static final String OPERATORONLINENOTIFICATION				= "Operator_Online_Notification";
	public static final String	CALLALERTINGNOTIFICATION				= "Call_Alerting_Notification";
	public static final String	CONFERENCELAYOUTCHANGEDNOTIFICATION		= "Conference_Layout_Changed_Notification";
	public static final String	PARTICIPANTMEDIAMUTEDUNMUTEDDNOTIFICATION = "Participant_Media_Muted_Unmuted_Notification";
	public static final String	PARTICIPANTOUTPUTLAYOUTSETNOTIFICATION	= "Participant_Output_Layout_Set_Notification";
	public static final String	PARTICIPANTDELETEDNOTIFICATION			= "Participant_Deleted_Notification";
	public static final String	PARTICIPANTSETTOBREAKOUTSESSIONNOTIFICATION = "Participant_Set_To_Breakout_Session_Notification";
	public static final String	PARTICIPANTUNSETFROMBREAKOUTSESSIONNOTIFICATION = "Participant_Unset_From_Breakout_Session_Notification";
	public static final String	NEWSPEAKERNOTIFICATION					= "New_Speaker_Notification";
	public static final String	DTMFNOTIFICATION						= "DTMF_Notification";
	public static final String	CONFERENCEFREEZEUNFREEZENOTIFICATION	= "Conference_Freeze_Unfreeze_Notification";
	public static final String	PARTICIPANTVOLUMESETNOTIFICATION		= "Participant_Volume_Set_Notification";
	public static final String  FAILEDCALLNOTIFICATION					= "Failed_Call_Notification";
	public static final String  WAITINGROOMSTATECHANGEDNOTIFICATION		= "Waiting_Room_State_Changed_Notification";
	public static final String  NEWLECTURERNOTIFICATION					= "New_Lecturer_Notification";
	public static final String  LECTURERUNSETNOTIFICATION				= "Lecturer_Unset_Notification";	
	public static final String  PARTICIPANTCHANNELCONNECTEDNOTIFICATION	= "Participant_Channel_Connected_Notification";
	public static final String  PARTICIPANTCHANNELDISCONNECTEDNOTIFICATION = "Participant_Channel_Disconnected_Notification";
	public static final String  PARTICIPANTVMCLASSIFICATIONCHANGEDNOTIFICATION = "Participant_VM_Classification_Changed_Notification";
	public static final String  CONFERENCEVIDEOINFOUPDATEDNOTIFICATION	= "Conference_Video_Info_Updated_Notification";
	public static final String  LAYOUTDISPLAYCHANGEDNOTIFICATION		= "Layout_Display_Changed_Notification";
	public static final String  NEWNEIGHBORNOTIFICATION					= "New_Neighbor_Notification";
	public static final String  REQUESTFORESCALATIONNOTIFICATION		= "Request_For_Escalation_Notification";
	public static final String  CHANNELSTATUSNOTIFICATION				= "Channel_Status_Notification";
	public static final String  MEDIA_CONTROL_ACTIVE_NOTIFICATION		= "Media_Control_Active_Notification";
	public static final String  RESOURCES_DETERMINATION_NOTIFICATION	= "Resources_Determination_Notification";
	public static final String  NEW_PRESENTER_NOTIFICATION				= "New_Presenter_Notification";
	public static final String  TOL_STATE_CHANGED_NOTIFICATION			= "TOL_State_Changed_Notification";
	public static final String  AUTHORIZER_UPDATED_NOTIFICATION			= "Authorizer_Updated_Notification";
	public static final String  CALL_IN_PROGRESS_NOTIFICATION			= "Call_In_Progress_Notification";
	public static final String  PARTICIPANT_INFO_UPDATED_NOTIFICATION	= "Participant_Info_Updated_Notification";
	public static final String  SHUTTING_DOWN_NOTIFICATION				= "Shutting_Down_Notification";
	public static final String  LAYOUT_PARAMS_SET_NOTIFICATION			= "Layout_Params_Set_Notification";
	public static final String  TP_MODE_STATE_CHANGED_NOTIFICATION		= "Tp_Mode_State_Changed_Notification";
	/**
	 * Record_Request_Notification is a message name, separate from the Record element used in
	 * Media_Control_Active_Notification.
	 */
	public static final String  RECORD_REQUEST_NOTIFICATION				= "Record_Request_Notification";
	
	// XML main elements
	// MCU_XML_API request/notification entry point.
	public static final String ROOT 								= "MCU_XML_API";
	// Version of XMLApi being used
	public static final String VERSION 							= "Version";
	// message type: request.
	public static final String REQUEST				 				= XmlUtils.MessageType.Request.toString();
	// message type: response.
	public static final String RESPONSE				 				= XmlUtils.MessageType.Response.toString();
	// message type: notification.
	public static final String NOTIFICATION							= XmlUtils.MessageType.Notification.toString();
	// user generated request ID. The response to this request will have a matching ID.
	public static final String REQUESTID 							= "RequestID";
	// if set, the MCU will send a notification with the status of the request when it is done.
	public static final String SNAPSHOTVALUE 						= "SnapShotValue";
	// The MCU will send this parameter in every notification & response it sends.
	// The caller must include this parameter in every request it sends to the MCU.
	public static final String COOKIE			 					= "Cookie";
	// User name and password as the credentials for this session.
	public static final String REGISTER				 				= "Register";
	// The reason for response header. If the action was not successful, the reason for its failure is specified here.
	public static final String RETURNVALUE	 						= "ReturnValue";
	
	// XML secondary elements:
	
	// For Notifications & Responses
	public static final String CONF					 				= "Conf";
	// conference ID
	public static final String CONFGID			 					= "ConfGID";
	
	// For Conference_Terminated_Notification
	public static final String TERMINATIONREASON	 				= "TerminationReason";
	
	// For Create_Conference_Request
	// conference video and data resources declared by calling system. The conference VCaps will be limited by these caps. Default "Any"
	public static final String VCAPS					 			= "VCaps";
	// conference audio resources declared by calling system. The conference ACaps will be limited by these caps. Default "Any"
	public static final String ACAPS				 				= "ACaps";
	// participants limitation for this conference
	public static final String MAXPARTS				 				= "MaxParts";
	// conference name
	public static final String NAME				 					= "Name";
	
	// For Create_Conference_Request, Get_Conference_List_Response, Get_Conference_Info_Response
	// password to enter this conference
	public static final String CONFPASSWORD 						= "ConfPassword";
	// conference number. Callers can dial number@mcu-address to reach this conference
	public static final String NUMNAME				 				= "NumName";
	
	// For Create_Conference_Request, Create_Conference_Response
	public static final String DESC					 				= "Desc";
	
	// For Create_Conference_Request, Get_Conference_List_Response, Get_Conference_Info_Response
	// This parameter will be used to identify a conference type that will host the conference requested
	// with matching ServiceIdentifier  or a conference ID owner !=',' for conference with dial number
	public static final String SERVICEPREFIX 						= "ServicePrefix";
	
	// For Freeze_Conference_Request, Create_Conference_Response
	// either "On" or "Off".
	public static final String FROZEN				 				= "Frozen";

	// For Get_Conference_List_Response, Get_Conference_Info_Response
	public static final String WRON					 				= "WROn";
	
	// For Get_Conference_Info_Response
	public static final String PASSPRTCT 							= "PassPrtct";
	/**
	 * ChPassPrtct and PassPrtct are two separate elements in Get_Conference_Info_Response.
	 */
	public static final String CHPASSPRTCT 							= "ChPassPrtct";
	// conference chair password
	public static final String CHAIRPASSWORD 						= "ChairPassword";
	// chairperson connection timeout, measured in minutes
	public static final String CHAIRTIMEOUT 						= "ChairTimeout";
	// conference service ID
	public static final String CONFSERVICEID 						= "ConfServiceID";
	// Time-To-Live for dynamic conferences
	public static final String TTL				 					= "TTL";
	// time out before automatically terminating a conference in Stand By mode, if no call succeeds
	public static final String STANDBYTIMEOUT 						= "StandByTimeOut";
	// number of additional dial attempts to the participants in this conference
	public static final String NUMOFREDIAL		 					= "NumOfRedial";
	// max video port of conference
	public static final String MAXPORTS				 				= "MaxPorts";
	// freeze on off
	public static final String FREEZE				 				= "FreezeOn";
	// chairman part id
	public static final String CHAIRID				 				= "ChairID";
	
	// For Conference_Created_Notification
	public static final String PART 				 				= "Part";
	/**
	 * PID, NewPID, OriginPID and TPID are four distinct element names. A participant ID read from
	 * one is not found under another.
	 */
	public static final String PARTICIPANTID 						= "PID";
	// This is the full participant info, if the request 'GetExtendedInfo' was 'Yes'.
	public static final String PARTICIPANTLAYOUT 					= "ParticipantLayout";
	// For Get_Participant_Info_Response
	public static final String NEWPARTICIPANTID		 				= "NewPID";
	
	// For Invite_Participant_Request, Delete_Part_Request
	public static final String INVITEPARTICIPANTLIST 				= "Invite_Part_List";
	/**
	 * This is the list element for Delete_Part_Request. It has no per-item tag here, unlike
	 * Invite_Part_List, whose items use Invite_Part.
	 */
	public static final String DELETEPARTICIPANTLIST 				= "Delete_Part_List";
	
	// for Invite_Participant_List
	public static final String INVITEPARTICIPANT 					= "Invite_Part";
	
	// for Invite_Participant_List, Get_Participant_Info_Response
	public static final String DIALSTR				 				= "DialStr";
	// Participant name to be used when inviting it to the conference.
	public static final String PARTICIPANTNAME 						= "PartName";
	/**
	 * DisplayName is a separate element from PartName. Setting one does not fill the other.
	 */
	public static final String DISPLAYNAME	 						= "DisplayName";
	public static final String CONST				 				= "ConSt";
	// Caller Line Indication:
	public static final String CLI					 				= "CLI";
	// If a specific Via Node should be used to route the call of this participant.
	// Use the identifier from the Alias List.
	public static final String VIANODE				 				= "ViaNode";
	// The call rate to be used in the call to the participant.
	public static final String PREFCALLRATE	 						= "PrefCallRate";
	/**
	 * InitVolume is its own element, distinct from the Volume tag used in
	 * Participant_Volume_Set_Notification.
	 */
	public static final String INITVOLUME 							= "InitVolume";
	public static final String REFERENCEID 							= "ReferenceID";
	public static final String LANGUAGE			 					= "Lang";

	// For Get_Participant_Info_Response
	public static final String PROTOCOLTYPE			 	   	   	    = "ProtocolType";
	public static final String USERINFO				    	   	    = "UserInfo";
	
	// For Create_Conference_Response, Set_Dynamic_Layout_Request, Conference_Updated_Notification, Layout_Info
	public static final String LAYOUTINFO			 	   	    		= "Layout_Info";
	// for Participant_Set_In_Layout_Request and Layout_Info
	public static final String SETINLAYOUTLIST		 	   	  		= "Set_In_Layout_List";
	/**
	 * Set_In_Layout_Params and Set_Out_Layout_Params are different elements from the lists
	 * Set_In_Layout_List and Out_Layout_Part_List.
	 */
	public static final String SETINLAYOUTPARAMS		 	   	  	= "Set_In_Layout_Params";
	public static final String SETOUTLAYOUTPARAMS		 	   	  	= "Set_Out_Layout_Params";
	// for Participant_Set_Out_Layout_Request
	public static final String OUTLAYOUTPARTLIST		 	   	  	= "Out_Layout_Part_List";
	/**
	 * Out_Layout_Part is the item element inside Out_Layout_Part_List.
	 */
	public static final String OUTLAYOUTPART		 	   	  		= "Out_Layout_Part";
	// for Set_In_Layout_List, Set_Out_Layout_List
	public static final String LAYOUTID				 	   	  		= "LID";
	// Default layout ID
	public static final String DEFAULTLID		 	   	  			= "DefaultLID";
	// Layout Type
	public static final String LAYOUTTYPE		 	   	  			= "LayoutType";
	// The video role for the participant/the participant is presenting
	public static final String VIDEOROLE			 	   	  		= "VideoRole";
	public static final String VIDEOGEOMETRY			 	  		= "Video_Geometry";
	
	// Video geometry preset type: used in the field LayoutType, can be either Main_Presentation or Presentation. This field is not mandatory to identify a Video Geometry.
	public static final String VIDEOGEOMETRYPRESETTYPE		 	   	= "VideoGeometryPresetType";
	public static final String VIDEOGEOMETRYPARAMS		 	   		= "Video_Geometry_Params";
	public static final String GEOMETRYNAME			 	   	  		= "GeometryName";
	public static final String VIDEOOUTPUTID	 	  				= "VideoOutputID";
	/**
	 * The tag text is abbreviated to SbFrIndx and must be spelled exactly so.
	 */
	public static final String SUBFRAMEINDEX		 	  			= "SbFrIndx";
	/**
	 * The text is abbreviated to DiscRsn. It is a different tag from Reason, TerminationReason and
	 * LectureModeUnsetReason.
	 */
	public static final String DISCRSN			 	   	  			= "DiscRsn";
	
	// Participant IP address and port and protocol 
	public static final String IP					 	 			= "IP";
	// The state of the mute
	public static final String MUTEON				 	 			= "MuteOn";
	// If "Yes", this response header will contain the full info of the participant. Default "No".
	public static final String EXTENDEDINFO 						= "GetExtendedInfo";
	
	// If this response is used to send extended information, this response header indicates whether this block is the last block. Default "Yes". 
	public static final String ISLASTRESPONSEBLOCK 					= "IsLastResponseBlock";
	
	// The media type of the participant channel 
	public static final String CHANNELMEDIATYPE 					= "ChannelMediaType"; 
	// The direction of the channel 
	public static final String CHANNELDIRECTION 					= "ChannelDirection"; 
	// The codec of the participant channel 
	public static final String CHANNELCODEC 						= "ChannelCodec"; 
	
	// A boolean field Yes/No to specify if the participant is waiting 
	public static final String ISWAITING 							= "IsWaiting"; 
		
	// For Conference_Video_Info_Updated_Notification 
	public static final String CLASSIFICATION 						= "Classification"; 

	
	// For Set_Breakout_Session_Request, Unset_Breakout_Session_Request. Participant_Set_To_Breakout_Session_Notification, Participant_Unset_From_Breakout_Session_Notification, Participant_Info_Updated_Notification
	public static final String BREAKOUTSESSIONID 					= "BOSID"; 
	
	// For RegUnreg_For_All_Notifications_Request
	public static final String OPERATORISONLINE						= "IsOn";
	// The identity of the mixer that calls this API command or send this notification 
	public static final String MIXERID 								= "MixerID"; 
	// The MCU generates a unique identifying string for each C-MPx when registered
	public static final String MPID									= "MpID";
	/**
	 * MpType sits beside MpID, the ID the MCU assigns when a C-MPx registers. The two are separate
	 * elements.
	 */
	public static final String MPTYPE								= "MpType";	
	
	// For DTMF_Notification
	public static final String DESCRIPTION 							= "Description"; 
	public static final String DTMF 								= "DTMF"; 
	public static final String RESET 								= "Reset"; 
	// For Participant_Volume_Set_Notification
	public static final String VOLUME 								= "Volume"; 
	
	// For Participant_Output_Layout_Set_Notification
	public static final String CURPARTS 							= "CurParts"; 
	
	// For Participant_Disconnected_Notification
	public static final String AERROR 								= "AError"; 
	/**
	 * AError, VError and DError are three separate elements in
	 * Participant_Disconnected_Notification, alongside Invited.
	 */
	public static final String VERROR 								= "VError"; 
	public static final String DERROR 								= "DError"; 
	public static final String INVITED 								= "Invited"; 
	
	// For Get_Participant_List_Response
	public static final String EPTYPE 								= "EPType"; 
	/**
	 * FullInfo is a separate element from GetExtendedInfo, which is the request header that
	 * selects full info.
	 */
	public static final String FULLINFO 							= "FullInfo"; 
	
	// For Get_Max_Calls_Response
	public static final String MAXCALLS 							= "MaxCalls"; 
	
	// For Get_Max_Confs_Response
	public static final String MAXCONFS 							= "MaxConfs"; 
	
	// For New_Speaker_Notification
	public static final String PARTNAME 							= "PartName"; 
	/**
	 * This tag is DialString, which is distinct from DIALSTR ("DialStr"). PARTNAME above has the
	 * same text as PARTICIPANTNAME, so both constants produce the same PartName element and cannot
	 * be told apart by value.
	 */
	public static final String DIALSTRING 							= "DialString"; 
	
	// For Show_Frame_Title_OnOff_Request
	public static final String SHOWON 								= "ShowOn"; 
	
	// For Show_Frame_Title_OnOff_Response
	public static final String FRAMETITLESHOWEDSTATE 				= "FrameTitleShowedState"; 
		
	// For Set_Dynamic_Layout_Request, Layout_Info
	public static final String ACTIVE 								= "Active"; 
	/**
	 * Active, Dynamic and IsCustom are sibling elements within Layout_Info and
	 * Set_Dynamic_Layout_Request.
	 */
	public static final String DYNAMIC 								= "Dynamic"; 
	public static final String ISCUSTOM 							= "IsCustom"; 
	
	// For Set_Dynamic_Layout_Request
	public static final String LPPON 								= "LPPOn";
	
	// For Create_Conference_Request
	public static final String PCONFTYPE 							= "PConfType"; 
	/**
	 * AudioProfile belongs to Create_Conference_Request, while VideoProfile and DataProfile are
	 * listed for notifications and responses.
	 */
	public static final String AUDIOPROFILE 						= "AudioProfile"; 
	
	// For Conference_Video_Info_Updated_Notification 
	public static final String VIDEOPROFILE 						= "VideoProfile"; 
	
	// For Conference_Video_Info_Updated_Notification, Get_Conference_Info_Response
	public static final String DATAPROFILE 							= "DataProfile"; 

	// For Participant_Media_Muted_Unmuted_Notification
	public static final String PRESENTING 							= "Presenting";
	/**
	 * Each channel has two spellings that differ only by an underscore, for example A_In and AIn.
	 * They are different tags, so use the one the message in question carries. The second video
	 * channel puts the digit in different places: V2_In against VIn2.
	 */
	public static final String A_IN									= "A_In";
	public static final String AIN									= "AIn";
	public static final String A_OUT								= "A_Out";
	public static final String AOUT									= "AOut";
	public static final String V_IN									= "V_In";
	public static final String VIN									= "VIn";
	public static final String V_OUT								= "V_Out";
	public static final String VOUT									= "VOut";
	public static final String V2_IN								= "V2_In";
	public static final String VIN2									= "VIn2";
	public static final String V2_OUT								= "V2_Out";
	public static final String VOUT2								= "VOut2";
	/**
	 * These mute tags are separate from the channel tags above. Muting a channel is sent as
	 * AMuteIn and the like, not under A_In or AIn.
	 */
	public static final String AMUTEIN								= "AMuteIn";
	public static final String AMUTEOUT								= "AMuteOut";
	public static final String VMUTEIN								= "VMuteIn";
	public static final String VMUTEOUT								= "VMuteOut";
	/**
	 * BW and MaxBW are two separate elements.
	 */
	public static final String BW									= "BW";
	public static final String MAXBW								= "MaxBW";
	/**
	 * The tag is the short form FRate, not the constant name.
	 */
	public static final String FRAMERATE							= "FRate";
	public static final String TPACK								= "TPack";
	public static final String PLOSS								= "PLoss";
	public static final String OUTORDP								= "OutOrdP";
	public static final String PICS									= "PicS";	
	public static final String NSS_ENABLED							= "NSS_Enabled";
	
	// For Participant_Channel_Connected_Notification, Participant_Channel_Disconnected_Notification
	public static final String STATE								= "State";
	
	// For Layout_Display_Changed_Notification
	public static final String CURRENTVIDEOGEOMETRYINDEX			= "CurrentVideoGeometryIndex";
	
	// For Participant_Info_Updated_Notification
	public static final String ORIGINPID							= "OriginPID";	
	
	// For Lecture Mode activation
	public static final String LAYOUT			 					= "Layout";
	/**
	 * Source and Destination share the Lecture Mode block with Layout. Layout is a different tag
	 * from Layout_Info.
	 */
	public static final String SOURCE			 					= "Source";
	public static final String DESTINATION		 					= "Destination";
	/**
	 * XCoord and YCoord are the elements next to NormalizedCoordinates in the lecture-mode block.
	 */
	public static final String NORMALIZEDCOORDINATES 				= "NormalizedCoordinates";
	public static final String XCOORD 								= "XCoord";
	public static final String YCOORD 								= "YCoord";
	public static final String DISPLOUT 							= "DispLOut";
	
	// For Lecture mode response
	public static final String PRESENTERID 							= "PresenterID";
	/**
	 * PresenterID and LecturerID are separate elements, so a presenter and a lecturer are
	 * identified independently.
	 */
	public static final String LECTURERID 							= "LecturerID";
	/**
	 * McuVer is a different tag from the Version element in the message header.
	 */
	public static final String MCUVER 								= "McuVer";
	
	// For New_Lecturer_Notification errors
	public static final String REASON 								= "Reason";
	public static final String STATUS 								= "Status";
		
	// For Send_Imci_Response
	public static final String AVAILABLE_GEOMETRIES_MODE			= "Available_Geometries_Mode";
	
	// For Move_Part_In_Layouts_Request
	public static final String TPID									= "TPID";
	/**
	 * TPID is a separate element from PID, used with Visibility in Move_Part_In_Layouts_Request.
	 */
	public static final String VISIBILITY							= "Visibility";
	
	// For Lecturer_Unset_Notification, Presenter_Set_Notification, Presenter_Unset_Notification
	public static final String LECTUREMODEUNSETREASON				= "LectureModeUnsetReason";
	
	
	/**
	 * From here to BADCOORDINATES the strings are text values, not element names. The value "Ver
	 * 5.0" contains a space, and any comparison must keep it.
	 */
	public static final String VER_5_0 								= "Ver 5.0";
	/**
	 * These status words are compared as exact text, so any change in case or spelling stops them
	 * matching.
	 */
	public static final String OK                                   = "OK";
	public static final String CONFERENCENOTFOUND					= "ConferenceNotFound";
	public static final String PARTNOTFOUND							= "PartNotFound";
	public static final String BADPASSWORD							= "BadPassword";
	public static final String NOTAUTHORIZED						= "NotAuthorized";
	public static final String NOPERMISSION							= "NoPermission";	
	public static final String NOMATCHINGTEMPLATE					= "NoMatchingTemplate";
	public static final String NOTINLECTUREMODE						= "NotInLectureMode";
	/**
	 * This value keeps the same spelling as the coordinate tags in the lecture-mode block above.
	 */
	public static final String BADCOORDINATES						= "BadCoordinates";
	
	// For FECC Request
	public static final String ACTION								= "Action";
	/**
	 * Sensitivity goes with the FECC_Sensitivity values below, and Action goes with FECC_Action.
	 */
	public static final String SENSITIVITY							= "Sensitivity";
	public static final String ISFECCENABLED						= "IsFECCEnabled";
	public static final String MESSAGE								= "Message";
	public static final String MINTIME								= "MinTime";
	public static final String MAXTIME								= "MaxTime";
	public static final String SENDTOSDS							= "SendToSDS";
	/**
	 * The constant name is cut short, but the tag text is the full IsScrollingText.
	 */
	public static final String ISSCROLLINGTEX						= "IsScrollingText";
	
	// For Send_Imci_Request
	public static final String FORCEIMCI							= "ForceImci";
	
	// for Media_Control_Active_Notification
	public static final String RECORD="Record";
	
	/**
	 * Each constant's name() is exactly its spelling here, so renaming one changes any text built
	 * from name(). ordinal() follows declaration order, so inserting or reordering constants
	 * shifts the ordinal of those after it.
	 */
	public static enum FECC_Action {
		Up,
		Down,
		Left,
		Right,
		In,
		Out
	}
	
	/**
	 * As with FECC_Action, name() is the spelling here and ordinal() follows declaration order:
	 * High is 0 and Low is 1.
	 */
	public static enum FECC_Sensitivity {
		High,
		Low
	}
}
