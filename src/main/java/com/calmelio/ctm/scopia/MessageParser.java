/*
 * Maps the element name of each incoming XML message to the Java class that represents it, so the
 * XmlUtils parser can build a typed message object. The table covers replies to requests and
 * unsolicited notifications, and is filled once in a static initializer when the class loads.
 * getMessageClass answers from that table alone: it looks up by name and ignores the message type
 * it is given. Instances hold no state of their own, so every instance shares the one static
 * mapping.
 */
package com.calmelio.ctm.scopia;

import com.calmelio.ctm.scopia.xmlapi.actions.CreateConferenceResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.DeleteParticipantResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.FECCResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.InviteParticipantResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.LockConferenceResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.MovePartInLayoutsResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.MuteParticipantResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.MuteUnmuteAllAudioResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.ParticipantSetInLayoutResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.ParticipantSetOutLayoutResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.ReleaseConferenceControlResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.SendIMCIResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.SetDynamicLayoutResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.SetLayoutNoSelfSeeResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.SetLayoutParamsResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.SetLecturerResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.SetWaitingRoomStateResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.ShowFrameTitleOnOffResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.TakeConferenceControlResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.TerminateConferenceResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.UnknownRequestResponse;
import com.calmelio.ctm.scopia.xmlapi.actions.UnsetLecturerResponse;
import com.calmelio.ctm.scopia.xmlapi.info.GetConfGIDByNameResponse;
import com.calmelio.ctm.scopia.xmlapi.info.GetConferenceInfoResponse;
import com.calmelio.ctm.scopia.xmlapi.info.GetConferenceListResponse;
import com.calmelio.ctm.scopia.xmlapi.info.GetConferenceVideoInfoResponse;
import com.calmelio.ctm.scopia.xmlapi.info.GetParticipantInfoResponse;
import com.calmelio.ctm.scopia.xmlapi.info.GetParticipantListResponse;
import com.calmelio.ctm.scopia.xmlapi.notifications.AuthorizerUpdatedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.CallAlertingNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.CallInProgressNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ChannelStatusNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ConferenceCreatedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ConferenceFreezeUnfreezeNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ConferenceLayoutChangedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ConferenceTerminatedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ConferenceUpdatedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ConferenceVideoInfoUpdatedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.DTMFNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.FailedCallNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.LayoutDisplayChangedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.LayoutParamsSetNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.LecturerUnsetNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.MediaControlActiveNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.MpRegisteredNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.MpUnregisteredNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.NewLecturerNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.NewNeighborNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.NewParticipantNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.NewPresenterNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.NewSpeakerNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.OperatorOnlineNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantChannelConnectedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantChannelDisconnectedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantDeletedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantDisconnectedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantInfoUpdatedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantMediaMutedUnmutedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantOutputLayoutSetNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantSetToBreakoutSessionNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantUnsetFromBreakoutSessionNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantVMClassificationChangedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantVolumeSetNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.RecordRequestNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.RegUnregForAllNotificationsResponse;
import com.calmelio.ctm.scopia.xmlapi.notifications.RequestForEscalationNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ResourcesDeterminationNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ShuttingDownNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.TOLStateChangedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.TpModeStateChangedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.WaitingRoomStateChangedNotification;
import com.calmelio.ctm.scopia.xmlapi.resources.GetMaxCallsResponse;
import com.calmelio.ctm.scopia.xmlapi.resources.GetMaxConfsResponse;
import com.calmelio.ctm.util.XmlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Supplies the name-to-class table to the generic XmlUtils parser. Supporting a new message needs
 * both its message class and a put line in the static block below. A name that has no entry gets
 * null from getMessageClass.
 */
public class MessageParser extends
		XmlUtils.MessageParser {
	
	/**
	 * Keyed by the exact, case-sensitive element name as it arrives, with the message class to use
	 * as the value. A capacity of 73 with load factor 1.0 fits the 73 entries below. HashMap
	 * rounds 73 up to a 128-slot table whose resize threshold is 128 × 1.0 = 128, so filling it
	 * never rehashes. Up to 55 more names could be added before the table would grow.
	 */
	protected static final Map<String, Class<? extends XmlUtils.Message>> MESSAGE_CLASSES = new HashMap<String, Class<? extends XmlUtils.Message>>(73, 1.0f);
	
	static {
		// The table is written only here, and the JVM completes a static initializer before any
		// other thread can use the class, so every later lookup sees all 73 entries as long as
		// nothing writes to the map afterwards. Each put pairs one wire name with one class. No
		// key repeats, so no later line replaces an earlier one. The keys up to
		// Unknown_Request_Response all end in _Response; the rest all end in _Notification.
		MESSAGE_CLASSES.put("Create_Conference_Response", CreateConferenceResponse.class);
		MESSAGE_CLASSES.put("Delete_Part_Response", DeleteParticipantResponse.class);
		MESSAGE_CLASSES.put("Invite_Participant_Response", InviteParticipantResponse.class);
		// The wire name and the class name differ here: a Freeze_Conference_Response element is
		// parsed into LockConferenceResponse, so a search for "Freeze" among the message classes
		// will not find the handler.
		MESSAGE_CLASSES.put("Freeze_Conference_Response", LockConferenceResponse.class);
		// Replies to per-participant media channel operations are all parsed as
		// MuteParticipantResponse. The lookup uses only the element name, so that class receives
		// every Part_Media_Chan_Operation_Response whatever operation was requested.
		MESSAGE_CLASSES.put("Part_Media_Chan_Operation_Response", MuteParticipantResponse.class);
		MESSAGE_CLASSES.put("Mute_Unmute_All_Audio_Response", MuteUnmuteAllAudioResponse.class);		
		MESSAGE_CLASSES.put("Terminate_Conference_Response", TerminateConferenceResponse.class);
		MESSAGE_CLASSES.put("Get_ConfGID_By_Name_Response", GetConfGIDByNameResponse.class);
		MESSAGE_CLASSES.put("Get_Conference_Info_Response", GetConferenceInfoResponse.class);
		MESSAGE_CLASSES.put("Get_Conference_Video_Info_Response", GetConferenceVideoInfoResponse.class);
		MESSAGE_CLASSES.put("Get_Conference_List_Response", GetConferenceListResponse.class);
		MESSAGE_CLASSES.put("Get_Participant_Info_Response", GetParticipantInfoResponse.class);
		MESSAGE_CLASSES.put("Get_Participant_List_Response", GetParticipantListResponse.class);
		MESSAGE_CLASSES.put("Participant_Set_In_Layout_Response", ParticipantSetInLayoutResponse.class);
		MESSAGE_CLASSES.put("Participant_Set_Out_Layout_Response", ParticipantSetOutLayoutResponse.class);
		// Although this is a reply to a request and its key ends in _Response, its class sits in
		// the notifications package together with the event types.
		MESSAGE_CLASSES.put("RegUnreg_For_All_Notifications_Response", RegUnregForAllNotificationsResponse.class);
		MESSAGE_CLASSES.put("Set_Waiting_Room_State_Response", SetWaitingRoomStateResponse.class);
		MESSAGE_CLASSES.put("Take_Conference_Control_Response", TakeConferenceControlResponse.class);
		MESSAGE_CLASSES.put("Release_Conference_Control_Response", ReleaseConferenceControlResponse.class);
		MESSAGE_CLASSES.put("Get_Max_Calls_Response", GetMaxCallsResponse.class);		
		MESSAGE_CLASSES.put("Get_Max_Confs_Response", GetMaxConfsResponse.class);
		MESSAGE_CLASSES.put("Show_Frame_Title_OnOff_Response", ShowFrameTitleOnOffResponse.class);
		MESSAGE_CLASSES.put("Set_Dynamic_Layout_Response", SetDynamicLayoutResponse.class);
		MESSAGE_CLASSES.put("Set_Layout_Params_Response", SetLayoutParamsResponse.class);
		MESSAGE_CLASSES.put("Set_Layout_No_Self_See_Response", SetLayoutNoSelfSeeResponse.class);
		MESSAGE_CLASSES.put("Move_Part_In_Layouts_Response", MovePartInLayoutsResponse.class);
		MESSAGE_CLASSES.put("Set_Lecturer_Response", SetLecturerResponse.class);
		MESSAGE_CLASSES.put("Unset_Lecturer_Response", UnsetLecturerResponse.class);
		// The key is spelled Send_Imci_Response, with mixed case, while the class uses IMCI. The
		// lookup is case-sensitive, so only the spelling of the key matters for matching.
		MESSAGE_CLASSES.put("Send_Imci_Response", SendIMCIResponse.class);
		MESSAGE_CLASSES.put("FECC_Response", FECCResponse.class);
		// A reply about an unrecognised request has its own class, so it is still parsed as a
		// typed message instead of being an unmapped name.
		MESSAGE_CLASSES.put("Unknown_Request_Response", UnknownRequestResponse.class);
		// From here to the end of the block, every key names a notification rather than a reply to
		// a request. The order of puts has no effect on lookups.
		MESSAGE_CLASSES.put("Call_Alerting_Notification", CallAlertingNotification.class);
		MESSAGE_CLASSES.put("Conference_Created_Notification", ConferenceCreatedNotification.class);
		MESSAGE_CLASSES.put("Conference_Freeze_Unfreeze_Notification", ConferenceFreezeUnfreezeNotification.class);
		MESSAGE_CLASSES.put("Conference_Layout_Changed_Notification", ConferenceLayoutChangedNotification.class);
		MESSAGE_CLASSES.put("Conference_Terminated_Notification", ConferenceTerminatedNotification.class);
		MESSAGE_CLASSES.put("Conference_Updated_Notification", ConferenceUpdatedNotification.class);
		MESSAGE_CLASSES.put("Conference_Video_Info_Updated_Notification", ConferenceVideoInfoUpdatedNotification.class);
		MESSAGE_CLASSES.put("DTMF_Notification", DTMFNotification.class);
		MESSAGE_CLASSES.put("Failed_Call_Notification", FailedCallNotification.class);
		MESSAGE_CLASSES.put("Lecturer_Unset_Notification", LecturerUnsetNotification.class);
		MESSAGE_CLASSES.put("Mp_Registered_Notification", MpRegisteredNotification.class);
		MESSAGE_CLASSES.put("Mp_Unregistered_Notification", MpUnregisteredNotification.class);
		MESSAGE_CLASSES.put("New_Lecturer_Notification", NewLecturerNotification.class);
		MESSAGE_CLASSES.put("New_Participant_Notification", NewParticipantNotification.class);
		MESSAGE_CLASSES.put("New_Speaker_Notification", NewSpeakerNotification.class);
		MESSAGE_CLASSES.put("Operator_Online_Notification", OperatorOnlineNotification.class);
		MESSAGE_CLASSES.put("Participant_Channel_Connected_Notification", ParticipantChannelConnectedNotification.class);
		MESSAGE_CLASSES.put("Participant_Channel_Disconnected_Notification", ParticipantChannelDisconnectedNotification.class);
		MESSAGE_CLASSES.put("Participant_Deleted_Notification", ParticipantDeletedNotification.class);
		MESSAGE_CLASSES.put("Participant_Disconnected_Notification", ParticipantDisconnectedNotification.class);
		MESSAGE_CLASSES.put("Participant_Media_Muted_Unmuted_Notification", ParticipantMediaMutedUnmutedNotification.class);
		MESSAGE_CLASSES.put("Participant_Output_Layout_Set_Notification", ParticipantOutputLayoutSetNotification.class);
		// The two breakout-session events map to separate classes, one for setting a participant
		// into a session and one for removing it.
		MESSAGE_CLASSES.put("Participant_Set_To_Breakout_Session_Notification", ParticipantSetToBreakoutSessionNotification.class);
		MESSAGE_CLASSES.put("Participant_Unset_From_Breakout_Session_Notification", ParticipantUnsetFromBreakoutSessionNotification.class);
		MESSAGE_CLASSES.put("Participant_VM_Classification_Changed_Notification", ParticipantVMClassificationChangedNotification.class);
		MESSAGE_CLASSES.put("Participant_Volume_Set_Notification", ParticipantVolumeSetNotification.class);
		MESSAGE_CLASSES.put("Waiting_Room_State_Changed_Notification", WaitingRoomStateChangedNotification.class);
		MESSAGE_CLASSES.put("Layout_Display_Changed_Notification", LayoutDisplayChangedNotification.class);
		MESSAGE_CLASSES.put("New_Neighbor_Notification", NewNeighborNotification.class);
		MESSAGE_CLASSES.put("Request_For_Escalation_Notification", RequestForEscalationNotification.class);
		MESSAGE_CLASSES.put("Channel_Status_Notification", ChannelStatusNotification.class);
		MESSAGE_CLASSES.put("Media_Control_Active_Notification", MediaControlActiveNotification.class);
		MESSAGE_CLASSES.put("Resources_Determination_Notification", ResourcesDeterminationNotification.class);
		MESSAGE_CLASSES.put("New_Presenter_Notification", NewPresenterNotification.class);
		MESSAGE_CLASSES.put("TOL_State_Changed_Notification", TOLStateChangedNotification.class);
		MESSAGE_CLASSES.put("Authorizer_Updated_Notification", AuthorizerUpdatedNotification.class);
		MESSAGE_CLASSES.put("Call_In_Progress_Notification", CallInProgressNotification.class);
		MESSAGE_CLASSES.put("Participant_Info_Updated_Notification", ParticipantInfoUpdatedNotification.class);
		MESSAGE_CLASSES.put("Shutting_Down_Notification", ShuttingDownNotification.class);
		MESSAGE_CLASSES.put("Layout_Params_Set_Notification", LayoutParamsSetNotification.class);
		MESSAGE_CLASSES.put("Tp_Mode_State_Changed_Notification", TpModeStateChangedNotification.class);
		MESSAGE_CLASSES.put("Record_Request_Notification", RecordRequestNotification.class);
	}
	
	/**
	 * Resolves the class for one parsed element. Only the name is used; the type argument is never
	 * consulted, so a response and a notification that shared an element name would resolve to the
	 * same class. For example, "DTMF_Notification" yields DTMFNotification.class, while a
	 * misspelled or unlisted name such as "Dtmf_Notification" yields null, because keys must match
	 * exactly and case counts.
	 */
	protected Class<? extends XmlUtils.Message> getMessageClass(
			XmlUtils.MessageType type,
			String name) {
		// HashMap.get returns null for an absent key. A null name also returns null, because
		// HashMap accepts null in lookups and no null key is ever stored here.
		return MESSAGE_CLASSES.get(name);
	}
}
