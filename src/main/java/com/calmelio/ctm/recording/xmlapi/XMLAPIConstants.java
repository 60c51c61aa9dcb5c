/*
 * Holds the string names the recording XML API exchanges and the closed set of result codes a
 * reply can carry, so the client classes build and compare messages against one shared spelling.
 * Requests, their matching responses and the recorder's notifications each form a group. These are
 * followed by the names of the fields those messages contain and a few values the connector uses
 * to identify itself and the protocol. Nothing here holds state or is computed: every member is a
 * compile-time constant or an enum value.
 */
package com.calmelio.ctm.recording.xmlapi;

/**
 * Every String here is a public static final compile-time constant, so the compiler inlines its
 * value into each class that references it; changing a value means recompiling those callers as
 * well.
 */
public class XMLAPIConstants {
    
    /**
     * The private constructor keeps the class from being instantiated from outside, so it serves
     * only as a namespace for the constants.
     */
    private XMLAPIConstants() {       
    }
    
    // Request constants
    public static final String ADD_RECORDING_CATEGORY_REQUEST = "Add_Recording_Category_Request";
    /**
     * Each request name has a response name in the next group with the same stem and _Response in
     * place of _Request. For example, Assign_Recording_Category_Request pairs with
     * Assign_Recording_Category_Response; adding a request without its counterpart breaks that
     * pairing.
     */
    public static final String ASSIGN_RECORDING_CATEGORY_REQUEST = "Assign_Recording_Category_Request";
    public static final String DELETE_RECORDING_CATEGORY_REQUEST = "Delete_Recording_Category_Request";
    public static final String DELETE_RECORDING_REQUEST = "Delete_Recording_Request";
    public static final String GENERATE_TICKET_REQUEST = "Generate_Ticket_Request";
    public static final String GET_RECORDER_CONFIG_REQUEST = "Get_Recorder_Config_Request";
    public static final String GET_RECORDER_LICENSE_REQUEST = "Get_Recorder_License_Request";
    public static final String GET_RECORDER_STATUS_REQUEST = "Get_Recorder_Status_Request";
    public static final String GET_RECORDING_INFO_REQUEST = "Get_Recording_Info_Request";
    public static final String KEEP_ALIVE_REQUEST = "Keep_Alive_Request";
    public static final String LIST_RECORDING_CATEGORY_REQUEST = "List_Recording_Category_Request";
    public static final String LIST_RECORDING_INFO_REQUEST = "List_Recording_Info_Request";
    public static final String RENAME_RECORDING_CATEGORY_REQUEST = "Rename_Recording_Category_Request";
    public static final String SET_RECORDER_CONFIG_REQUEST = "Set_Recorder_Config_Request";
    public static final String START_RECORDING_REQUEST = "Start_Recording_Request";
    public static final String STOP_RECORDING_REQUEST = "Stop_Recording_Request";
    public static final String UNASSIGN_RECORDING_CATEGORY_REQUEST = "Unassign_Recording_Category_Request";
    public static final String UPDATE_RECORDING_INFO_REQUEST = "Update_Recording_Info_Request";
    
    // Response constants
    public static final String ADD_RECORDING_CATEGORY_RESPONSE = "Add_Recording_Category_Response";
    /**
     * These values equal the keys MessageParser looks up to pick the class for a reply. That
     * parser writes them as literals rather than referencing these constants, so renaming a value
     * here does not change the parser's table.
     */
    public static final String ASSIGN_RECORDING_CATEGORY_RESPONSE = "Assign_Recording_Category_Response";
    public static final String DELETE_RECORDING_CATEGORY_RESPONSE = "Delete_Recording_Category_Response";
    public static final String DELETE_RECORDING_RESPONSE = "Delete_Recording_Response";
    public static final String GENERATE_TICKET_RESPONSE = "Generate_Ticket_Response";
    public static final String GET_RECORDER_CONFIG_RESPONSE = "Get_Recorder_Config_Response";
    public static final String GET_RECORDER_LICENSE_RESPONSE = "Get_Recorder_License_Response";
    public static final String GET_RECORDER_STATUS_RESPONSE = "Get_Recorder_Status_Response";
    public static final String GET_RECORDING_INFO_RESPONSE = "Get_Recording_Info_Response";
    public static final String KEEP_ALIVE_RESPONSE = "Keep_Alive_Response";
    public static final String LIST_RECORDING_CATEGORY_RESPONSE = "List_Recording_Category_Response";
    public static final String LIST_RECORDING_INFO_RESPONSE = "List_Recording_Info_Response";
    public static final String RENAME_RECORDING_CATEGORY_RESPONSE = "Rename_Recording_Category_Response";
    public static final String SET_RECORDER_CONFIG_RESPONSE = "Set_Recorder_Config_Response";
    public static final String START_RECORDING_RESPONSE = "Start_Recording_Response";
    public static final String STOP_RECORDING_RESPONSE = "Stop_Recording_Response";
    public static final String UNASSIGN_RECORDING_CATEGORY_RESPONSE = "Unassign_Recording_Category_Response";
    public static final String UPDATE_RECORDING_INFO_RESPONSE = "Update_Recording_Info_Response";
    
    // Notification constants
    public static final String RECORDING_CATEGORIES_CHANGED_NOTIFICATION = "Recording_Categories_Changed_Notification";
    /**
     * The seven notification names here match the seven recording notification keys in
     * MessageParser; the slider-session notifications that parser also recognises have no constant
     * in this class.
     */
    public static final String RECORDER_CONFIG_CHANGED_NOTIFICATION = "Recorder_Config_Changed_Notification";
    public static final String RECORDING_DELETED_NOTIFICATION = "Recording_Deleted_Notification";
    public static final String RECORDING_FAILED_NOTIFICATION = "Recording_Failed_Notification";
    public static final String RECORDING_FINISHED_NOTIFICATION = "Recording_Finished_Notification";
    public static final String RECORDING_STARTED_NOTIFICATION = "Recording_Started_Notification";
    public static final String RECORDING_UPDATED_NOTIFICATION = "Recording_Updated_Notification";

    // Field names
    public static final String ADDED = "Added";
    /**
     * Field names are compared as exact, case-sensitive strings, so values such as AccessPIN and
     * ConfPIN must keep their capitalisation. Most names join words with no separator, while
     * CATEGORY_LIST, RECORDING_LIST and RECORDINGID_LIST keep an underscore in their value.
     */
    public static final String ACCESSPIN = "AccessPIN";
    public static final String AUDIO = "Audio";
    public static final String AUDIOCODEC = "AudioCodec";
    public static final String AVAILABLEDISKSPACE = "AvailableDiskSpace";
    public static final String CATEGORY = "Category";
    public static final String CATEGORY_LIST = "Category_List";
    public static final String COMPLETEDRECORDINGS = "CompletedRecordings";
    public static final String CONFIG = "Config";
    public static final String CONFPIN = "ConfPIN";
    public static final String CONTENT = "Content";
    public static final String CONTENTCODEC = "ContentCodec";
    public static final String CONTENTDELAY = "ContentDelay";
    public static final String CONTENTHEIGHT = "ContentHeight";
    public static final String CONTENTWIDTH = "ContentWidth";
    public static final String DEMO = "Demo";
    public static final String DEMODAYSREMAINING = "DemoDaysRemaining";
    public static final String DEMORECORDINGDURATION = "DemoRecordingDuration";
    public static final String DESCRIPTION = "Description";
    public static final String DETAILS = "Details";
    public static final String DISPLAYMEETINGID = "DisplayMeetingID";
    public static final String DURATION = "Duration";
    public static final String EVALUATIONMAXDURATION = "EvaluationMaxDuration";
    public static final String GATEKEEPERADDRESS = "GatekeeperAddress";
    public static final String GATEKEEPERSTATUS = "GatekeeperStatus";
    public static final String HIGHDEFINITIONENABLED = "HighDefinitionEnabled";
	public static final String HIGHDEFINITIONMAXBITRATE = "HighDefinitionMaxBitRate";
    public static final String HIGHDEFINITIONVIDEOCODEC = "HighDefinitionVideoCodec";
	public static final String LICENSE = "License";
    public static final String LOCALBINDADDRESS = "LocalBindAddress";
    public static final String MAXBITRATE = "MaxBitRate";
    public static final String MAXCONTENTRATE = "MaxContentRate";
    public static final String MAXRECORDINGDURATION = "MaxRecordingDuration";    
    public static final String MAXRECORDINGS = "MaxRecordings";
    public static final String MAXSTORAGECAPACITY = "MaxStorageCapacity";
    public static final String MCUADDRESS = "MCUAddress";
    public static final String MEETINGID = "MeetingID";
    public static final String MINIMUMPLAYBACKBANDWIDTH = "MinimumPlaybackBandwidth";
    public static final String NAME = "Name";
    public static final String ORGANIZATIONID = "OrganizationID";
    public static final String OWNERID = "OwnerID";
    public static final String OWNERPIN = "OwnerPIN";
    public static final String PLAYBACKADDRESS = "PlaybackAddress";
    public static final String PLAYBACKPORT = "PlaybackPort";
    public static final String PLAYRECORDINGANNOUNCEMENTS = "PlayRecordingAnnouncements";
    public static final String REASON = "Reason";
    public static final String RECONSTRUCTED = "Reconstructed";
    public static final String RECONSTRUCTEDRECORDINGS = "ReconstructedRecordings";
    public static final String RECORDERSTATUS = "RecorderStatus";
    public static final String RECORDING = "Recording";
    public static final String RECORDING_LIST = "Recording_List";
    public static final String RECORDINGDIRECTORY = "RecordingDirectory";
    public static final String RECORDINGID = "RecordingID";
    public static final String RECORDINGID_LIST = "RecordingID_List";
    public static final String RECORDINGSINPROGRESS = "RecordingsInProgress";
    public static final String RECORDINGTONEINTERVAL = "RecordingToneInterval";
    public static final String RECORDINGVISIBILITY = "RecordingVisibility";
    public static final String REMOVED = "Removed";
    public static final String REQUESTID = "RequestID";
    public static final String RETURNVALUE = "ReturnValue";
    public static final String SIZE = "Size";
    public static final String STARTTIME = "StartTime";
    public static final String STARTTIMEOFFSET = "StartTimeOffset";
    public static final String STATUS = "Status";
    public static final String STATUSDETAILS = "StatusDetails";
    public static final String STOPTIMEOFFSET = "StopTimeOffset";
    public static final String TELNETSTATUS = "TelnetStatus";
    public static final String TICKET = "Ticket";
    public static final String TOTALPLAYBACKBANDWIDTH = "TotalPlaybackBandwidth";
    public static final String USEDSTORAGECAPACITY = "UsedStorageCapacity";
    public static final String VERSION = "Version";
    public static final String VIDEO = "Video";
    public static final String VIDEOCODEC = "VideoCodec";
    public static final String VIDEOHEIGHT = "VideoHeight";
    public static final String VIDEOWIDTH = "VideoWidth";
  
    // Misc. constants
    public static final String RECORDER = "RECORDER";
    /**
     * These three values feed Connector. RECORDER followed by a newline is sent as the proxy
     * channel identifier, RECORDING_XML_API is returned as the XML root element name and
     * VERSION_1_0 as the API version string.
     */
    public static final String RECORDING_XML_API = "RECORDING_XML_API";
    public static final String VERSION_1_0 = "Version 1.0";
    
 // The values that the ReturnValue field can take
    public static enum ReturnValue {
        /**
         * OK is declared first, so it has ordinal 0 and sorts before every failure code under
         * compareTo. Inserting or reordering constants shifts ordinal() for everything after the
         * change.
         */
        OK,
        REQUEST_FAILED,
        RECORDER_IS_DOWN,
        NO_RECORDING_LICENSE,
        NOT_ENOUGH_DISK_SPACE,
        STORAGE_CAPACITY_LIMIT_REACHED,
        RECORDINGS_IN_PROGRESS_LIMIT_REACHED,
        NO_CONFERENCE_PORTS_AVAILABLE,
        INVALID_CONFERENCE_ID,
        INVALID_CONFERENCE_PASSWORD,
        CONFERENCE_IS_LOCKED,
        RECORDING_NOT_FOUND,
        RECORDING_IS_ALREADY_IN_PROGRESS,
        RECORDING_CATEGORY_NOT_FOUND,
        DUPLICATE_RECORDING_CATEGORY,
        FAILED_TO_DELETE_RECORDING,
        /**
         * RECORDER_NOT_CONFIGURED is last, so a code appended after it leaves the ordinals of the
         * existing seventeen codes unchanged.
         */
        RECORDER_NOT_CONFIGURED
    }

}
