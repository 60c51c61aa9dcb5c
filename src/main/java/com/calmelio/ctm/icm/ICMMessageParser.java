/*
 * Maps the root element name of a received XML message to the class that represents it;
 * ICMConnector creates one through getXMLMessageParser. A static table, filled once when the class
 * loads, covers conference, participant, recording, server version and SDS messages, plus
 * directory, user, organization and schedule messages. getMessageClass checks this table first and
 * falls back to the base parser only for names not listed, so an entry here takes precedence over
 * whatever the base would return for the same name. A new message type needs one more put line in
 * the static block.
 */
package com.calmelio.ctm.icm;

import com.calmelio.ctm.icm.xmlapi.CallAlertingNotification;
import com.calmelio.ctm.icm.xmlapi.ConferenceCreatedNotification;
import com.calmelio.ctm.icm.xmlapi.ConferenceExtendedNotification;
import com.calmelio.ctm.icm.xmlapi.ConferenceStructureUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.CreateConferenceResponse;
import com.calmelio.ctm.icm.xmlapi.FailedCallNotification;
import com.calmelio.ctm.icm.xmlapi.GetConferenceInfoResponse;
import com.calmelio.ctm.icm.xmlapi.GetConferenceListResponse;
import com.calmelio.ctm.icm.xmlapi.GetParticipantInfoResponse;
import com.calmelio.ctm.icm.xmlapi.GetParticipantListResponse;
import com.calmelio.ctm.icm.xmlapi.InviteParticipantResponse;
import com.calmelio.ctm.icm.xmlapi.NewParticipantNotification;
import com.calmelio.ctm.icm.xmlapi.ParticipantInfoUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.RecordRequestNotification;
import com.calmelio.ctm.icm.xmlapi.RetrieveConferenceResponse;
import com.calmelio.ctm.icm.xmlapi.RetrieveSDSListResponse;
import com.calmelio.ctm.icm.xmlapi.RetrieveServerVersionResponse;
import com.calmelio.ctm.icm.xmlapi.SDSNotification;
import com.calmelio.ctm.icm.xmlapi.SDSUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.SetP2PCallStatusResponse;
import com.calmelio.ctm.icm.xmlapi.SetRecordingSatusResponse;
import com.calmelio.ctm.icm.xmlapi.WaitingRoomStateChangedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.AddressBookUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.DirectoryUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.GlobalAddressBookUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.GlobalSettingsUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.LoginResponse;
import com.calmelio.ctm.icm.xmlapi.directory.OrganizationUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveDirectoryListResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveGlobalAddressBookResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveGlobalSettingsResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveOrganizationListResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveOrganizationResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveUserListResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveUserResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveVirtualRoomLookAndFeelResponse;
import com.calmelio.ctm.icm.xmlapi.directory.SynchronizedFromDirectoryNotification;
import com.calmelio.ctm.icm.xmlapi.directory.UpdateUserResponse;
import com.calmelio.ctm.icm.xmlapi.directory.UserProvisioningUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.UserUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.VirtualRoomLookAndFeelUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.VirtualRoomUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.schedule.RetrieveScheduleResponse;
import com.calmelio.ctm.scopia.MessageParser;
import com.calmelio.ctm.util.XmlUtils;

import java.util.HashMap;
import java.util.Map;

public class ICMMessageParser extends MessageParser
{
	/**
	 * A capacity of 43 with load factor 1 makes HashMap round the table up to 64 buckets with a
	 * resize threshold of 64. The 43 entries put below therefore fit without rehashing, and only
	 * the 65th entry, 22 beyond the current count, would trigger a resize.
	 */
	private static final Map<String, Class<? extends XmlUtils.Message>> MESSAGES
		= new HashMap<String, Class<? extends XmlUtils.Message>>(43,1f);
	
	static {
		// Keys are compared with String equality, so each must match the element name exactly,
		// including case and underscores; a second put with the same key would silently replace
		// the earlier class.
		MESSAGES.put("Get_Conference_Info_Response",GetConferenceInfoResponse.class);
		MESSAGES.put("Get_Conference_List_Response",GetConferenceListResponse.class);
		MESSAGES.put("Get_Participant_Info_Response",GetParticipantInfoResponse.class);
		MESSAGES.put("Get_Participant_List_Response",GetParticipantListResponse.class);
		MESSAGES.put("Invite_Participant_Response",InviteParticipantResponse.class);
		MESSAGES.put("Create_Conference_Response",CreateConferenceResponse.class);
		// Responses and notifications share one table, and messageType plays no part in this
		// lookup, so an element name always yields the same class here.
		MESSAGES.put("Call_Alerting_Notification",CallAlertingNotification.class);
		MESSAGES.put("Conference_Created_Notification",ConferenceCreatedNotification.class);
		MESSAGES.put("Failed_Call_Notification",FailedCallNotification.class);
		MESSAGES.put("New_Participant_Notification",NewParticipantNotification.class);
		MESSAGES.put("Waiting_Room_State_Changed_Notification",WaitingRoomStateChangedNotification.class);
		MESSAGES.put("Participant_Info_Updated_Notification",ParticipantInfoUpdatedNotification.class);
		MESSAGES.put("Record_Request_Notification",RecordRequestNotification.class);
		MESSAGES.put("Retrieve_Server_Version_Response",RetrieveServerVersionResponse.class);
		MESSAGES.put("Retrieve_Conference_Response",RetrieveConferenceResponse.class);
		MESSAGES.put("Retrieve_SDS_List_Response",RetrieveSDSListResponse.class);
		MESSAGES.put("Set_P2P_Call_Status_Response",SetP2PCallStatusResponse.class);
		MESSAGES.put("Set_Recording_Status_Response",SetRecordingSatusResponse.class);
		MESSAGES.put("Conference_Extended_Notification",ConferenceExtendedNotification.class);
		MESSAGES.put("Conference_Structure_Updated_Notification",ConferenceStructureUpdatedNotification.class);
		MESSAGES.put("SDS_Updated_Notification",SDSUpdatedNotification.class);
		// directory and schedule messages
		MESSAGES.put("Login_Response",LoginResponse.class);
		// The directory and schedule entries share one flat key space with the conference
		// messages, so their element names must not collide with any name above.
		MESSAGES.put("Retrieve_Directory_List_Response",RetrieveDirectoryListResponse.class);
		MESSAGES.put("Retrieve_Global_Address_Book_Response",RetrieveGlobalAddressBookResponse.class);
		MESSAGES.put("Retrieve_Global_Settings_Response",RetrieveGlobalSettingsResponse.class);
		MESSAGES.put("Retrieve_Organization_List_Response",RetrieveOrganizationListResponse.class);
		MESSAGES.put("Retrieve_Organization_Response",RetrieveOrganizationResponse.class);
		MESSAGES.put("Retrieve_User_Response",RetrieveUserResponse.class);
		MESSAGES.put("Retrieve_User_List_Response",RetrieveUserListResponse.class);
		MESSAGES.put("Retrieve_Virtual_Room_LookAndFeel_Response",RetrieveVirtualRoomLookAndFeelResponse.class);
		MESSAGES.put("Update_User_Response",UpdateUserResponse.class);
		MESSAGES.put("Retrieve_Schedule_Response",RetrieveScheduleResponse.class);
		MESSAGES.put("Address_Book_Updated_Notification",AddressBookUpdatedNotification.class);
		MESSAGES.put("Directory_Updated_Notification",DirectoryUpdatedNotification.class);
		MESSAGES.put("Global_Address_Book_Updated_Notification",GlobalAddressBookUpdatedNotification.class);
		MESSAGES.put("Global_Settings_Updated_Notification",GlobalSettingsUpdatedNotification.class);
		MESSAGES.put("Organization_Updated_Notification",OrganizationUpdatedNotification.class);
		MESSAGES.put("Synchronized_From_Directory_Notification",SynchronizedFromDirectoryNotification.class);
		MESSAGES.put("User_Provisioning_Updated_Notification",UserProvisioningUpdatedNotification.class);
		MESSAGES.put("User_Updated_Notification",UserUpdatedNotification.class);
		MESSAGES.put("Virtual_Room_Updated_Notification",VirtualRoomUpdatedNotification.class);
		MESSAGES.put("Virtual_Room_LookAndFeel_Updated_Notification",VirtualRoomLookAndFeelUpdatedNotification.class);
		// SDS_Notification and SDS_Updated_Notification are separate keys mapped to separate
		// classes; a name matching neither exactly falls through to the base parser.
		MESSAGES.put("SDS_Notification",SDSNotification.class);
	}
	
	/**
	 * Resolves the class for an element name: a table hit is returned directly and skips the base
	 * parser entirely, otherwise the base parser decides.
	 */
	protected Class<? extends XmlUtils.Message> getMessageClass(XmlUtils.MessageType messageType, String element)
	{
		// HashMap.get returns null on a miss, and that null is the signal to defer to the base
		// class.
		Class<? extends XmlUtils.Message> clazz = MESSAGES.get(element);
		if (null != clazz) {
			return clazz;
		}
		else {
			// messageType is only used on this path, so any distinction by message type comes from
			// the base parser.
			return super.getMessageClass(messageType,element);
		}
	}
}
