/*
 * Resolves the name of an incoming MCU XML message to the class that represents it, by filling the
 * lookup hooks that the base XmlUtils.MessageParser declares. A static name-to-class table is
 * filled once when the class loads and is only read after that. getMessageClass answers lookups
 * from that table, and getMessageCount reports its size. Only response and notification names are
 * registered, so any request name finds no class here.
 */
package com.calmelio.ctm.aethra;

import com.calmelio.ctm.aethra.xmlapi.notifications.ChairControlNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.ConferenceCreatedNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.ConferenceFreezeUnfreezeNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.ConferenceLayoutChangedNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.ConferenceTerminatedNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.ConferenceUpdatedNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.ConfigChangedNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.DTMFNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.FailedCallNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.MCUXMLAPIDemoLicenseNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.MCUXMLAPILicenseNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.NewParticipantNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.NewSpeakerNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.ParticipantAudioStatusNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.ParticipantDisconnectedNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.ParticipantNameChangedNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.ParticipantVideoStatusNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.VideoModeChangedNotification;
import com.calmelio.ctm.aethra.xmlapi.requests.ChangeVideoModeResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.CloseConferenceResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.CreateConferenceResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.DeleteParticipantResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.FloorConferenceResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.FreezeConferenceResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetAudioModalityResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetConferenceInfoResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetConferenceListResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetConferenceVideoInfoResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetConfigResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetLanguagesResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetMACAddressResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetMCUModalityResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetMCUStatusResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetMaxConfsResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetMaxPartNumResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetParticipantInfoResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetParticipantListResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetServicesResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetVideoModalityResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.InviteParticipantResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.MCUXMLAPIInitResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.MCUXMLAPILicenseInfoResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.MCUXMLAPITerminateResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.MuteUnmuteAudioResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.RegUnregForAllNotificationsResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.RegUnregForConfNotificationsResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.RegUnregForNotificationsResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.ReleaseConferenceControlResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.SetConfigResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.SetDynamicLayoutResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.SetLayoutResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.SetServiceResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.TakeConferenceControlResponse;
import com.calmelio.ctm.util.XmlUtils;

import java.util.HashMap;
import java.util.Map;

public class MessageParser extends XmlUtils.MessageParser {
    /**
     * Keyed by the exact message name, and HashMap lookups are case-sensitive, so a key must match
     * the incoming name character for character.
     */
    private static final Map<String, Class<? extends XmlUtils.Message>> MESSAGES;

    static {
        // The number 53 is the count of put calls below. With load factor 1, the table is rounded
        // up to 64 buckets and holds them all without resizing. Adding entries beyond 64 would
        // make the map grow.
        MESSAGES = new HashMap<String, Class<? extends XmlUtils.Message>>(
                53/*messages count*/, 1f);

        // Configuration Services Request/Response
        MESSAGES.put("Create_Conference_Response", CreateConferenceResponse.class);
        MESSAGES.put("Close_Conference_Response", CloseConferenceResponse.class);
        MESSAGES.put("Get_Config_Response", GetConfigResponse.class);
        MESSAGES.put("Set_Config_Response", SetConfigResponse.class);
        MESSAGES.put("Get_Services_Response", GetServicesResponse.class);
        MESSAGES.put("Set_Service_Response", SetServiceResponse.class);

        // Status Services Request/Response
        MESSAGES.put("Get_MCU_Status_Response", GetMCUStatusResponse.class);
        // The invite and delete participant responses are grouped under status services, but
        // grouping has no effect on lookup, because every entry lands in one flat map.
        MESSAGES.put("Invite_Participant_Response", InviteParticipantResponse.class);
        MESSAGES.put("Delete_Participant_Response", DeleteParticipantResponse.class);
        MESSAGES.put("Get_Participant_List_Response", GetParticipantListResponse.class);
        MESSAGES.put("Get_MaxPartNum_Response", GetMaxPartNumResponse.class);
        MESSAGES.put("Get_Participant_Info_Response", GetParticipantInfoResponse.class);
        MESSAGES.put("Get_Conference_List_Response", GetConferenceListResponse.class);
        MESSAGES.put("Get_Conference_Info_Response", GetConferenceInfoResponse.class);
        MESSAGES.put("Get_Conference_Video_Info_Response", GetConferenceVideoInfoResponse.class);
        MESSAGES.put("Get_Audio_Modality_Response", GetAudioModalityResponse.class);
        MESSAGES.put("Get_Video_Modality_Response", GetVideoModalityResponse.class);
        // This key spells Mcu in mixed case, unlike Get_MCU_Status_Response above. Because keys
        // match exactly, the two spellings are not interchangeable.
        MESSAGES.put("Get_Mcu_Modality_Response", GetMCUModalityResponse.class);
        MESSAGES.put("Get_Languages_Response", GetLanguagesResponse.class);

        // Conference Request/Response
        MESSAGES.put("Mute_Unmute_Audio_Response", MuteUnmuteAudioResponse.class);
        MESSAGES.put("Set_Layout_Response", SetLayoutResponse.class);
        MESSAGES.put("Set_Dynamic_Layout_Response", SetDynamicLayoutResponse.class);
        MESSAGES.put("Freeze_Conference_Response", FreezeConferenceResponse.class);
        MESSAGES.put("Take_Conference_Control_Response", TakeConferenceControlResponse.class);
        MESSAGES.put("Floor_Conference_Response", FloorConferenceResponse.class);
        MESSAGES.put("Change_Video_Mode_Response", ChangeVideoModeResponse.class);
        MESSAGES.put("Release_Conference_Control_Response", ReleaseConferenceControlResponse.class);

        // XML API Control Requests/Response
        MESSAGES.put("Get_MacAddress_Response", GetMACAddressResponse.class);
        MESSAGES.put("Get_Max_Confs_Response", GetMaxConfsResponse.class);
        // The three RegUnreg keys differ only in their middle word, and each one maps to its own
        // response class.
        MESSAGES.put("RegUnreg_For_Notifications_Response", RegUnregForNotificationsResponse.class);
        MESSAGES.put("RegUnreg_For_Conf_Notifications_Response", RegUnregForConfNotificationsResponse.class);
        MESSAGES.put("RegUnreg_For_All_Notifications_Response", RegUnregForAllNotificationsResponse.class);
        // Init, License_Info and Terminate responses share the MCU_XML_API_ prefix, as do the two
        // license notifications at the end of the table.
        MESSAGES.put("MCU_XML_API_Init_Response", MCUXMLAPIInitResponse.class);
        MESSAGES.put("MCU_XML_API_License_Info_Response", MCUXMLAPILicenseInfoResponse.class);
        MESSAGES.put("MCU_XML_API_Terminate_Response", MCUXMLAPITerminateResponse.class);

        // Notifications
        MESSAGES.put("Conference_Created_Notification", ConferenceCreatedNotification.class);
        // Notification names resolve through the same table and method as responses, and the type
        // argument is never used to tell the two apart.
        MESSAGES.put("Conference_Terminated_Notification", ConferenceTerminatedNotification.class);
        MESSAGES.put("Conference_Updated_Notification", ConferenceUpdatedNotification.class);
        MESSAGES.put("Conference_Freeze_Unfreeze_Notification", ConferenceFreezeUnfreezeNotification.class);
        MESSAGES.put("New_Participant_Notification", NewParticipantNotification.class);
        MESSAGES.put("Participant_Disconnected_Notification", ParticipantDisconnectedNotification.class);
        MESSAGES.put("Conference_Layout_Changed_Notification", ConferenceLayoutChangedNotification.class);
        MESSAGES.put("Video_Mode_Changed_Notification", VideoModeChangedNotification.class);
        MESSAGES.put("Participant_Audio_Status_Notification", ParticipantAudioStatusNotification.class);
        MESSAGES.put("Participant_Video_Status_Notification", ParticipantVideoStatusNotification.class);
        MESSAGES.put("Participant_Name_Changed_Notification", ParticipantNameChangedNotification.class);
        MESSAGES.put("Failed_Call_Notification", FailedCallNotification.class);
        MESSAGES.put("New_Speaker_Notification", NewSpeakerNotification.class);
        MESSAGES.put("DTMF_Notification", DTMFNotification.class);
        MESSAGES.put("Chair_Control_Notification", ChairControlNotification.class);
        MESSAGES.put("Config_Changed_Notification", ConfigChangedNotification.class);
        MESSAGES.put("MCU_XML_API_License_Notification", MCUXMLAPILicenseNotification.class);
        // Putting an existing key again would replace its class. It would also leave the map size,
        // and so getMessageCount, lower than the number of put calls.
        MESSAGES.put("MCU_XML_API_Demo_License_Notification", MCUXMLAPIDemoLicenseNotification.class);
    }

    /**
     * Protected, so instances come only from subclasses or from code in this package; it adds
     * nothing to the base constructor.
     */
    protected MessageParser() {
        super();
    }

    /**
     * Ignores the type argument and looks up by name alone. HashMap.get returns null for a name
     * not put above, for example create_conference_response in lower case, so callers receive null
     * for unknown messages.
     */
    @Override
    protected Class<? extends XmlUtils.Message> getMessageClass(
            XmlUtils.MessageType type, String name) {
        return MESSAGES.get(name);
    }

    @Override
    protected int getMessageCount() {
        // Returns 53 with the table filled as above, the same figure passed as the initial
        // capacity; a duplicated key would make it smaller.
        return MESSAGES.size();
    }
}
