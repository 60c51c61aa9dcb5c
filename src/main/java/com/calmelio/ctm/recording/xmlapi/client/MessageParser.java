/*
 * Maps the name of each incoming recording or slider-session message to the class that represents
 * it, and hands that class to the base XmlUtils.MessageParser on request. The table is a static
 * map filled once when the class is initialised and only read afterwards. Every instance consults
 * the same map, including the new one Connector creates on each getXMLMessageParser call. Lookup
 * is by name alone, and getMessageCount reports the table size.
 */
package com.calmelio.ctm.recording.xmlapi.client;

import com.calmelio.ctm.recording.slider.xmlapi.client.notifications.NewSlideNotification;
import com.calmelio.ctm.recording.slider.xmlapi.client.notifications.SliderSessionDeletedNotification;
import com.calmelio.ctm.recording.slider.xmlapi.client.notifications.SliderSessionFailedNotification;
import com.calmelio.ctm.recording.slider.xmlapi.client.notifications.SliderSessionStartedNotification;
import com.calmelio.ctm.recording.slider.xmlapi.client.notifications.SliderSessionStoppedNotification;
import com.calmelio.ctm.recording.slider.xmlapi.client.requests.DeleteSlidesResponse;
import com.calmelio.ctm.recording.slider.xmlapi.client.requests.GetSliderSessionResponse;
import com.calmelio.ctm.recording.slider.xmlapi.client.requests.ListSliderSessionsResponse;
import com.calmelio.ctm.recording.slider.xmlapi.client.requests.StartSliderSessionResponse;
import com.calmelio.ctm.recording.slider.xmlapi.client.requests.StopSliderSessionResponse;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecorderConfigChangedNotification;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecordingCategoriesChangedNotification;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecordingDeletedNotification;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecordingFailedNotification;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecordingFinishedNotification;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecordingStartedNotification;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecordingUpdatedNotification;
import com.calmelio.ctm.recording.xmlapi.client.requests.AddRecordingCategoryResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.AssignRecordingCategoryResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.DeleteRecordingCategoryResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.DeleteRecordingResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.GenerateTicketResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.GetRecorderConfigResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.GetRecorderLicenseResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.GetRecorderStatusResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.GetRecordingInfoResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.KeepAliveResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.ListRecordingCategoryResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.ListRecordingInfoResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.RenameRecordingCategoryResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.SetRecorderConfigResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.StartRecordingResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.StopRecordingResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.UnassignRecordingCategoryResponse;
import com.calmelio.ctm.recording.xmlapi.client.requests.UpdateRecordingInfoResponse;
import com.calmelio.ctm.util.XmlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @see com.calmelio.ctm.util.XmlUtils
 */
public class MessageParser extends XmlUtils.MessageParser
{
    /**
     * The initial capacity of 35 with load factor 1.0 matches the 35 entries put below. HashMap
     * rounds the capacity up to 64 buckets, so the table never resizes while the static block
     * fills it. The map is private and written only in that block.
     */
    private final static Map<String,Class<? extends XmlUtils.Message>>  MESSAGES = new HashMap<String,Class<? extends XmlUtils.Message>>(35,1.0f);

    /**
     * Runs once when the class is initialised, before any instance exists or either override can
     * be called. Keys must be distinct: a second put with an existing name would silently replace
     * the earlier class, and the count would not grow.
     */
    static
    {
        // Response names are typed as literals equal to the XMLAPIConstants response values. A
        // difference in spelling or case would leave that reply unmapped, since HashMap lookup
        // compares strings exactly.
        MESSAGES.put("Add_Recording_Category_Response", AddRecordingCategoryResponse.class);
        MESSAGES.put("Assign_Recording_Category_Response", AssignRecordingCategoryResponse.class);
        MESSAGES.put("Delete_Recording_Category_Response", DeleteRecordingCategoryResponse.class);
        MESSAGES.put("Delete_Recording_Response", DeleteRecordingResponse.class);
        // Slider-session replies such as this one share the table with the recording replies, so
        // one parser resolves messages from both the recording and slider packages. They have no
        // counterparts in XMLAPIConstants.
        MESSAGES.put("Delete_Slides_Response", DeleteSlidesResponse.class);
        MESSAGES.put("Generate_Ticket_Response", GenerateTicketResponse.class);
        MESSAGES.put("Get_Recorder_Config_Response", GetRecorderConfigResponse.class);
        MESSAGES.put("Get_Recorder_License_Response", GetRecorderLicenseResponse.class);
        MESSAGES.put("Get_Recorder_Status_Response", GetRecorderStatusResponse.class);
        MESSAGES.put("Get_Recording_Info_Response", GetRecordingInfoResponse.class);
        MESSAGES.put("Get_Slider_Session_Response", GetSliderSessionResponse.class);
        MESSAGES.put("Keep_Alive_Response", KeepAliveResponse.class);
        MESSAGES.put("List_Recording_Category_Response", ListRecordingCategoryResponse.class);
        MESSAGES.put("List_Recording_Info_Response", ListRecordingInfoResponse.class);
        MESSAGES.put("List_Slider_Sessions_Response", ListSliderSessionsResponse.class);
        MESSAGES.put("Rename_Recording_Category_Response", RenameRecordingCategoryResponse.class);
        MESSAGES.put("Set_Recorder_Config_Response", SetRecorderConfigResponse.class);
        MESSAGES.put("Start_Recording_Response", StartRecordingResponse.class);
        MESSAGES.put("Start_Slider_Session_Response", StartSliderSessionResponse.class);
        MESSAGES.put("Stop_Recording_Response", StopRecordingResponse.class);
        MESSAGES.put("Stop_Slider_Session_Response", StopSliderSessionResponse.class);
        MESSAGES.put("Unassign_Recording_Category_Response", UnassignRecordingCategoryResponse.class);
        MESSAGES.put("Update_Recording_Info_Response", UpdateRecordingInfoResponse.class);

        // Notifications follow the responses in the same map. The map does not tell the two kinds
        // apart, so a notification name and a response name must never coincide.
        MESSAGES.put("New_Slide_Notification", NewSlideNotification.class);
        MESSAGES.put("Recorder_Config_Changed_Notification", RecorderConfigChangedNotification.class);
        MESSAGES.put("Recording_Categories_Changed_Notification", RecordingCategoriesChangedNotification.class);
        MESSAGES.put("Recording_Deleted_Notification", RecordingDeletedNotification.class);
        MESSAGES.put("Recording_Failed_Notification", RecordingFailedNotification.class);
        MESSAGES.put("Recording_Finished_Notification", RecordingFinishedNotification.class);
        MESSAGES.put("Recording_Started_Notification", RecordingStartedNotification.class);
        MESSAGES.put("Recording_Updated_Notification", RecordingUpdatedNotification.class);
        MESSAGES.put("Slider_Session_Deleted_Notification", SliderSessionDeletedNotification.class);
        MESSAGES.put("Slider_Session_Failed_Notification", SliderSessionFailedNotification.class);
        MESSAGES.put("Slider_Session_Started_Notification", SliderSessionStartedNotification.class);
        MESSAGES.put("Slider_Session_Stopped_Notification", SliderSessionStoppedNotification.class);
    }
    /**
     * Protected, so only this package and subclasses can create a parser; Connector, in the same
     * package, does so.
     */
    protected MessageParser()
    {
    }

    /**
     * Ignores t and resolves by name only, so a given name yields the same class whatever value t
     * holds. A name with no entry returns null, and so does a null name, because HashMap.get finds
     * nothing. For example, Keep_Alive_Response gives KeepAliveResponse.class, while a name absent
     * from the table gives null.
     */
    @Override
    protected Class<? extends XmlUtils.Message> getMessageClass(XmlUtils.MessageType t, String sName)
    {
        return MESSAGES.get(sName);
    }

    /**
     * Returns 35 with the current table, one per put in the static block, because no key appears
     * twice.
     */
    @Override
    protected int getMessageCount()
    {
        return MESSAGES.size();
    }
}
