/*
 * Defines the string constants and integer-coded enums for an XML message protocol, and is never
 * instantiated. The first block holds message names: most come in pairs ending "_Request" and
 * "_Response" that share a stem, and a closing group ends in "_Notification" with no partner. A
 * second block holds field names, and two further constants hold an identifier string and a
 * version string. The enums turn integer codes into constants in one shared way. Each static
 * valueOf(int) scans values() and compares value() against the code. It returns the first match,
 * or logs a warning and returns null.
 */
package com.calmelio.ctm.aethra.xmlapi;

import java.util.logging.Logger;

public class XMLAPIConstants
{
    /**
     * Only the string values matter wherever these names are written or compared, so the Java
     * identifiers can be renamed freely. A single changed character or case in a value changes the
     * message name itself.
     */
    public static final String CREATE_CONFERENCE_REQUEST = "Create_Conference_Request";
    public static final String CREATE_CONFERENCE_RESPONSE = "Create_Conference_Response";
    public static final String CLOSE_CONFERENCE_REQUEST = "Close_Conference_Request";
    public static final String CLOSE_CONFERENCE_RESPONSE = "Close_Conference_Response";
    public static final String GET_CONFIG_REQUEST = "Get_Config_Request";
    public static final String GET_CONFIG_RESPONSE = "Get_Config_Response";
    public static final String SET_CONFIG_REQUEST = "Set_Config_Request";
    public static final String SET_CONFIG_RESPONSE = "Set_Config_Response";
    public static final String GET_SERVICES_REQUEST = "Get_Services_Request";
    public static final String GET_SERVICES_RESPONSE = "Get_Services_Response";
    public static final String SET_SERVICE_REQUEST = "Set_Service_Request";
    public static final String SET_SERVICE_RESPONSE = "Set_Service_Response";
    public static final String GET_MCU_STATUS_REQUEST = "Get_MCU_Status_Request";
    public static final String GET_MCU_STATUS_RESPONSE = "Get_MCU_Status_Response";
    public static final String INVITE_PARTICIPANT_REQUEST = "Invite_Participant_Request";
    public static final String INVITE_PARTICIPANT_RESPONSE = "Invite_Participant_Response";
    public static final String DELETE_PARTICIPANT_REQUEST = "Delete_Participant_Request";
    public static final String DELETE_PARTICIPANT_RESPONSE = "Delete_Participant_Response";
    public static final String GET_PARTICIPANT_LIST_REQUEST = "Get_Participant_List_Request";
    public static final String GET_PARTICIPANT_LIST_RESPONSE = "Get_Participant_List_Response";
    /**
     * The value keeps its mixed case, "MaxPartNum", while the identifier is upper case. Any match
     * on the text must use the value exactly as written.
     */
    public static final String GET_MAXPARTNUM_REQUEST = "Get_MaxPartNum_Request";
    public static final String GET_MAXPARTNUM_RESPONSE = "Get_MaxPartNum_Response";
    public static final String GET_PARTICIPANT_INFO_REQUEST = "Get_Participant_Info_Request";
    public static final String GET_PARTICIPANT_INFO_RESPONSE = "Get_Participant_Info_Response";
    public static final String GET_CONFERENCE_LIST_REQUEST = "Get_Conference_List_Request";
    public static final String GET_CONFERENCE_LIST_RESPONSE = "Get_Conference_List_Response";
    public static final String GET_CONFERENCE_INFO_REQUEST = "Get_Conference_Info_Request";
    public static final String GET_CONFERENCE_INFO_RESPONSE = "Get_Conference_Info_Response";
    public static final String GET_CONFERENCE_VIDEO_INFO_REQUEST = "Get_Conference_Video_Info_Request";
    public static final String GET_CONFERENCE_VIDEO_INFO_RESPONSE = "Get_Conference_Video_Info_Response";
    public static final String GET_AUDIO_MODALITY_REQUEST = "Get_Audio_Modality_Request";
    public static final String GET_AUDIO_MODALITY_RESPONSE = "Get_Audio_Modality_Response";
    public static final String GET_VIDEO_MODALITY_REQUEST = "Get_Video_Modality_Request";
    public static final String GET_VIDEO_MODALITY_RESPONSE = "Get_Video_Modality_Response";
    /**
     * This value spells the word "Mcu", while the MCU_XML_API values below spell it "MCU". Each
     * value has to be kept exactly as written, because these strings are compared as given.
     */
    public static final String GET_MCU_MODALITY_REQUEST = "Get_Mcu_Modality_Request";
    public static final String GET_MCU_MODALITY_RESPONSE = "Get_Mcu_Modality_Response";
    public static final String GET_LANGUAGES_REQUEST = "Get_Languages_Request";
    public static final String GET_LANGUAGES_RESPONSE = "Get_Languages_Response";
    public static final String MUTE_UNMUTE_AUDIO_REQUEST = "Mute_Unmute_Audio_Request";
    public static final String MUTE_UNMUTE_AUDIO_RESPONSE = "Mute_Unmute_Audio_Response";
    public static final String SET_LAYOUT_REQUEST = "Set_Layout_Request";
    public static final String SET_LAYOUT_RESPONSE = "Set_Layout_Response";
    public static final String SET_DYNAMIC_LAYOUT_REQUEST = "Set_Dynamic_Layout_Request";
    public static final String SET_DYNAMIC_LAYOUT_RESPONSE = "Set_Dynamic_Layout_Response";
    public static final String FREEZE_CONFERENCE_REQUEST = "Freeze_Conference_Request";
    public static final String FREEZE_CONFERENCE_RESPONSE = "Freeze_Conference_Response";
    public static final String TAKE_CONFERENCE_CONTROL_REQUEST = "Take_Conference_Control_Request";
    public static final String TAKE_CONFERENCE_CONTROL_RESPONSE = "Take_Conference_Control_Response";
    public static final String FLOOR_CONFERENCE_REQUEST = "Floor_Conference_Request";
    public static final String FLOOR_CONFERENCE_RESPONSE = "Floor_Conference_Response";
    public static final String CHANGE_VIDEO_MODE_REQUEST = "Change_Video_Mode_Request";
    public static final String CHANGE_VIDEO_MODE_RESPONSE = "Change_Video_Mode_Response";
    public static final String RELEASE_CONFERENCE_CONTROL_REQUEST = "Release_Conference_Control_Request";
    public static final String RELEASE_CONFERENCE_CONTROL_RESPONSE = "Release_Conference_Control_Response";
    public static final String GET_MACADDRESS_REQUEST = "Get_MacAddress_Request";
    public static final String GET_MACADDRESS_RESPONSE = "Get_MacAddress_Response";
    public static final String GET_MAX_CONFS_REQUEST = "Get_Max_Confs_Request";
    public static final String GET_MAX_CONFS_RESPONSE = "Get_Max_Confs_Response";
    /**
     * The value begins with "RegUnreg", and the Conf and All variants below follow the same
     * pattern. Their shared stem differs only in the middle word.
     */
    public static final String REGUNREG_FOR_NOTIFICATIONS_REQUEST = "RegUnreg_For_Notifications_Request";
    public static final String REGUNREG_FOR_NOTIFICATIONS_RESPONSE = "RegUnreg_For_Notifications_Response";

    public static final String REGUNREG_FOR_CONF_NOTIFICATIONS_REQUEST = "RegUnreg_For_Conf_Notifications_Request";
    public static final String REGUNREG_FOR_CONF_NOTIFICATIONS_RESPONSE = "RegUnreg_For_Conf_Notifications_Response";
    public static final String REGUNREG_FOR_ALL_NOTIFICATIONS_REQUEST = "RegUnreg_For_All_Notifications_Request";
    public static final String REGUNREG_FOR_ALL_NOTIFICATIONS_RESPONSE = "RegUnreg_For_All_Notifications_Response";
    public static final String MCU_XML_API_INIT_REQUEST = "MCU_XML_API_Init_Request";
    public static final String MCU_XML_API_INIT_RESPONSE = "MCU_XML_API_Init_Response";
    public static final String MCU_XML_API_LICENSE_INFO_REQUEST = "MCU_XML_API_License_Info_Request";
    public static final String MCU_XML_API_LICENSE_INFO_RESPONSE = "MCU_XML_API_License_Info_Response";
    public static final String MCU_XML_API_TERMINATE_REQUEST = "MCU_XML_API_Terminate_Request";
    public static final String MCU_XML_API_TERMINATE_RESPONSE = "MCU_XML_API_Terminate_Response";
    /**
     * Notification names have no matching response constant. Unlike the pairs above, each one
     * stands alone.
     */
    public static final String CONFERENCE_CREATED_NOTIFICATION = "Conference_Created_Notification";
    public static final String CONFERENCE_TERMINATED_NOTIFICATION = "Conference_Terminated_Notification";
    public static final String CONFERENCE_UPDATED_NOTIFICATION = "Conference_Updated_Notification";
    public static final String CONFERENCE_FREEZE_UNFREEZE_NOTIFICATION = "Conference_Freeze_Unfreeze_Notification";
    public static final String NEW_PARTICIPANT_NOTIFICATION = "New_Participant_Notification";
    public static final String PARTICIPANT_DISCONNECTED_NOTIFICATION = "Participant_Disconnected_Notification";
    public static final String CONFERENCE_LAYOUT_CHANGED_NOTIFICATION = "Conference_Layout_Changed_Notification";
    public static final String VIDEO_MODE_CHANGED_NOTIFICATION = "Video_Mode_Changed_Notification";
    public static final String PARTICIPANT_AUDIO_STATUS_NOTIFICATION = "Participant_Audio_Status_Notification";
    public static final String PARTICIPANT_VIDEO_STATUS_NOTIFICATION = "Participant_Video_Status_Notification";
    public static final String PARTICIPANT_NAME_CHANGED_NOTIFICATION = "Participant_Name_Changed_Notification";
    public static final String FAILED_CALL_NOTIFICATION = "Failed_Call_Notification";
    public static final String NEW_SPEAKER_NOTIFICATION = "New_Speaker_Notification";
    public static final String DTMF_NOTIFICATION = "DTMF_Notification";
    public static final String CHAIR_CONTROL_NOTIFICATION = "Chair_Control_Notification";
    public static final String CONFIG_CHANGED_NOTIFICATION = "Config_Changed_Notification";
    public static final String MCU_XML_API_DEMO_LICENSE_NOTIFICATION = "MCU_XML_API_Demo_License_Notification";
    public static final String MCU_XML_API_LICENSE_NOTIFICATION = "MCU_XML_API_License_Notification";

    /**
     * From here on the constants are field names rather than message names, listed roughly in
     * alphabetical order by value. Each value gives the exact spelling and case of the name.
     */
    public static final String ACCEPTED = "Accepted";
    public static final String ACTIVEPARTS = "ActiveParts";
    public static final String AUDIO_MODALITY_LIST = "Audio_Modality_List";
    public static final String AUDIOCODING = "AudioCoding";
    public static final String AUDIOG7221EN = "AudioG7221En";
    public static final String AUDIOSTATUS = "AudioStatus";
    public static final String AVAILABLE_GEOMETRIES_LIST = "Available_Geometries_List";
    public static final String BOTTOMRIGHTX = "BottomRightX";
    public static final String BOTTOMRIGHTY = "BottomRightY";
    public static final String CALLTYPE = "CallType";
    public static final String COMMODECODING = "ComModeCoding";
    public static final String COMMODERATE = "ComModeRate";
    public static final String CONFERENCE = "Conference";
    public static final String CONFERENCESTOEXPIRE = "ConferencesToExpire";
    public static final String CONFGID = "ConfGID";
    public static final String CONFIG = "Config";
    public static final String CONFLIST = "ConfList";
    public static final String CONNECTION_STATUS = "Connection_Status";
    public static final String CONTINUOUSPRESENCETX = "ContinousPresenceTx";
    public static final String COOKIE = "Cookie";
    public static final String CURPARTS = "CurParts";
    public static final String CURRENT_LANGUAGE = "Current_Language";
    public static final String CURRENT_LAYOUT = "Current_Layout";
    public static final String DATAM = "DataM";
    public static final String DIALOUT = "Dialout";
    public static final String DTMF = "DTMF";
    public static final String DYNAMIC = "Dynamic";

    /**
     * This constant sits apart from the alphabetical run around it. It is still an ordinary field
     * name like its neighbours.
     */
    public static final String DELETE_PART_LIST = "Delete_Part_List";

    public static final String DIALSTR = "DialStr";
    public static final String DISCRSN = "DiscRsn";
    public static final String DUOVIDEOCODING = "DuoVideoCoding";
    public static final String DUOVIDEOH239EN = "DuoVideoH239En";
    public static final String DUOVIDEOH264EN = "DuoVideoH264En";
    public static final String ENCRYPTION = "Encryption";
    public static final String ENCRYPTIONEN = "EncryptionEn";
    public static final String ENCRYPTIONSTATUS = "EncryptionStatus";
    public static final String EVENT_INFO = "Event_Info";
    public static final String FRAMEINDEX = "FrameIndex";
    public static final String FREEZEON = "FreezeOn";
    public static final String H243ENABLE = "H243Enable";
    public static final String H243STATUS = "H243Status";
    public static final String INVITE_PART = "Invite_Part";
    public static final String INVITE_PART_LIST = "Invite_Part_List";
    public static final String INVITE_PART_RESULT = "Invite_Part_Result";
    public static final String INVITE_PART_RESULT_LIST = "Invite_Part_Result_List";
    /**
     * Several values are short upper-case tokens such as "IP", "LID" and "PID". Code that reads or
     * writes them must match that case exactly.
     */
    public static final String IP = "IP";
    public static final String LANG = "Lang";
    public static final String LANGID = "LangID";
    public static final String LANGUAGES_LIST = "Languages_List";
    public static final String LICENSE = "License";
    public static final String LICENSE_INFO = "License_Info";
    public static final String LICENSE_LIST = "License_List";
    public static final String LICENSESTATUS = "LicenseStatus";
    public static final String LICENSETYPE = "LicenseType";
    public static final String LID = "LID";
    public static final String MACADDRESS = "MacAddress";
    public static final String MAXCONFS = "MaxConfs";
    public static final String MAXPARTS = "MaxParts";
    public static final String MCU_MODALITY = "Mcu_Modality";
    public static final String MCU_MODALITY_LIST = "Mcu_Modality_List";
    public static final String MCUSTATUS = "MCUStatus";
    public static final String MCUTYPE = "MCUType";
    public static final String MODE = "Mode";
    public static final String MUTE = "Mute";
    public static final String NAME = "Name";
    public static final String NUMBER = "Number";
    public static final String PART = "Part";
    public static final String PARTICIPANTS_LIST = "Participants_List";
    public static final String PID = "PID";
    public static final String PROTOCOLTYPE = "ProtocolType";
    public static final String REGISTER = "Register";
    public static final String REQUESTID = "RequestID";
    public static final String RESTRICTED = "Restricted";
    public static final String RETURNVALUE = "ReturnValue";
    public static final String ROLE = "Role";
    public static final String SERVICE = "Service";
    public static final String SERVICEPREFIX = "ServicePrefix";
    public static final String SERVICES_LIST = "Services_List";
    /**
     * This is the longest field name in the block and is written as a single word with no
     * underscores. It differs from the underscore style used by names such as "Video_Sub_Frame".
     */
    public static final String TIMETOEXPIREACTIVECONFERENCEMIN = "TimeToExpireActiveConferenceMin";
    public static final String TOPLEFTX = "TopLeftX";
    public static final String TOPLEFTY = "TopLeftY";
    public static final String VERSION = "Version";
    public static final String VIDEO_GEOMETRY = "Video_Geometry";
    public static final String VIDEO_MODALITY_LIST = "Video_Modality_List";
    public static final String VIDEO_SUB_FRAME = "Video_Sub_Frame";
    public static final String VIDEO_SUB_FRAMES_LIST = "Video_Sub_Frames_List";
    public static final String VIDEO720PEN = "Video720pEn";
    public static final String VIDEOCODING = "VideoCoding";
    public static final String VIDEOGEOMETRYINDEX = "VideoGeometryIndex";
    public static final String VIDEOH264EN = "VideoH264En";
    public static final String VIDEOMODE = "VideoMode";
    public static final String VIDEOSTATUS = "VideoStatus";

    /**
     * These two constants hold an identifier string and a version string. The version value
     * includes the word "Version" and a space, so the whole string is "Version 1.0" and not just
     * "1.0".
     */
    public static final String AETHRA_MCU_XML_API = "AETHRA_MCU_XML_API";
    public static final String VERSION_1_0 = "Version 1.0";

    /**
     * The wire code of each constant is its ordinal, so the order of declaration fixes the
     * mapping. For example, OK is 0, CONFERENCE_NOT_FOUND is 3 and LICENSE_ERROR is 8. Inserting
     * or reordering constants changes the meaning of every code after that point.
     */
    public static enum ReturnValue
    {
        OK,
        COMMAND_FAILED,
        BAD_OR_MISSING_PARAMETERS,
        CONFERENCE_NOT_FOUND,
        PARTICIPANT_NOT_FOUND,
        CONFERENCE_ALREADY_EXISTS,
        P2P_CALL_IN_PROGRESS,
        DO_NOT_DISTURB,
        LICENSE_ERROR;

        /**
         * This method overloads the compiler-generated valueOf(String) rather than replacing it.
         * It does a linear scan over values(), and the JDK documents that each call to values()
         * returns a new array. For example, valueOf(3) returns CONFERENCE_NOT_FOUND. A code of 9
         * or -1 matches nothing, so it logs a warning and returns null, and callers must check for
         * null.
         */
        public static ReturnValue valueOf(int iValue)
        {
            for (ReturnValue tmp : values())
            {
                if (tmp.value() == iValue)
                {
                    return tmp;
                }
            }
            // The logger is named after the package of the enum, which is the same package that
            // holds this class. The warning message includes the code that could not be matched.
            Logger.getLogger(ReturnValue.class.getPackage().getName()).warning(
                    "No enum constant for given value: " + iValue);
            return null;
        }

        /**
         * Returning the ordinal means the code is exactly the constant's position. This keeps
         * value() and valueOf(int) consistent with each other.
         */
        public int value()
        {
            return this.ordinal();
        }
    };

    /**
     * Codes are ordinals, so INACTIVE is 0 and ACTIVE is 1. Any other integer makes valueOf return
     * null.
     */
    public static enum LicenseStatus
    {
        INACTIVE,
        ACTIVE;

        public static LicenseStatus valueOf(int iValue)
        {
            for (LicenseStatus tmp : values())
            {
                if (tmp.value() == iValue)
                {
                    return tmp;
                }
            }
            // The logger name comes from ReturnValue's package, not from this enum's. Both are
            // nested in the same class, so the name resolves to the same package logger.
            Logger.getLogger(ReturnValue.class.getPackage().getName()).warning(
                    "No enum constant for given value: " + iValue);
            return null;
        }

        public int value()
        {
            return this.ordinal();
        }
    };

    /**
     * Codes are set explicitly, so declaration order does not affect them and reordering is
     * harmless. The codes 3 through 5 have no constant. For example, valueOf(4) logs a warning and
     * returns null, while valueOf(6) returns RECORDING.
     */
    public static enum LicenseType
    {
        REGULAR(0),
        DEMO(1),
        ANY(2),
        RECORDING(6),
        MEDIA_ENCRYPTION(7);

        /**
         * This field holds the integer code for the constant and is set only by the constructor.
         * The value() method below returns it.
         */
        private int m_iValue;

        /**
         * Enum constructors are implicitly private, so only the constant declarations above supply
         * codes.
         */
        private LicenseType(int iValue)
        {
            m_iValue = iValue;
        }

        /**
         * Matching goes through value(), meaning the explicit code, and not through the ordinal.
         * For example, MEDIA_ENCRYPTION is at ordinal 4 but matches only valueOf(7).
         */
        public static LicenseType valueOf(int iValue)
        {
            for (LicenseType tmp : values())
            {
                if (tmp.value() == iValue)
                {
                    return tmp;
                }
            }
            Logger.getLogger(ReturnValue.class.getPackage().getName()).warning(
                    "No enum constant for given value: " + iValue);
            return null;
        }

        public int value()
        {
            return m_iValue;
        }
    };

    /**
     * Codes 0 through 3 and 12 through 13 are assigned explicitly. Codes 4 through 11 and anything
     * above 13 map to no constant.
     */
    public static enum LicenseStateChange
    {
        ACTIVATED(0),
        DEACTIVATED(1),
        DEMO_ACTIVATED(2),
        DEMO_EXPIRED(3),
        ENCRYPTION_ON(12),
        ENCRYPTION_OFF(13);

        private int m_iValue;

        private LicenseStateChange(int iValue)
        {
            m_iValue = iValue;
        }

        /**
         * For example, valueOf(12) returns ENCRYPTION_ON and valueOf(1) returns DEACTIVATED.
         * Something like valueOf(5) falls through the loop, logs a warning and returns null.
         */
        public static LicenseStateChange valueOf(int iValue)
        {
            for (LicenseStateChange tmp : values())
            {
                if (tmp.value() == iValue)
                {
                    return tmp;
                }
            }
            Logger.getLogger(ReturnValue.class.getPackage().getName()).warning(
                    "No enum constant for given value: " + iValue);
            return null;
        }

        /**
         * This returns the explicit code stored by the constructor. ENCRYPTION_OFF therefore
         * reports 13, even though its ordinal is 5.
         */
        public int value()
        {
            return m_iValue;
        }
    };

    /**
     * Codes are ordinals from DEMO_LICENSE_INACTIVE as 0 to CONFERENCE_DROPPED_MAX_TIME_EXPIRED as
     * 4. Adding a constant anywhere but the end shifts later codes.
     */
    public static enum DemoLicenseStateChange
    {
        DEMO_LICENSE_INACTIVE,
        CONFERENCE_COUNTED_AS_EXECUTED,
        ACTIVE_CONFERENCE_COUNTDOWN,
        DEMO_LICENSE_EXPIRED,
        CONFERENCE_DROPPED_MAX_TIME_EXPIRED;

        /**
         * For example, valueOf(2) returns ACTIVE_CONFERENCE_COUNTDOWN. Any code outside 0 to 4
         * logs a warning and returns null.
         */
        public static DemoLicenseStateChange valueOf(int iValue)
        {
            for (DemoLicenseStateChange tmp : values())
            {
                if (tmp.value() == iValue)
                {
                    return tmp;
                }
            }
            Logger.getLogger(ReturnValue.class.getPackage().getName()).warning(
                    "No enum constant for given value: " + iValue);
            return null;
        }

        /**
         * As in ReturnValue, the code is the position in the declaration list, so value() and
         * valueOf(int) agree by construction.
         */
        public int value()
        {
            return this.ordinal();
        }
    };

    /**
     * Codes are ordinals, running from ITA as 0 and EN as 1 through to TWN as 17. The order of
     * this list is the code mapping, so new entries belong only at the end.
     */
    public static enum Language
    {
        ITA,
        EN,
        FR,
        SP,
        DCH,
        POR,
        NORV,
        CH,
        SWED,
        JAP,
        CYR,
        KOREAN,
        CZE,
        HUN,
        POL,
        FIN,
        THAI,
        TWN;

        /**
         * For example, valueOf(1) returns EN and valueOf(17) returns TWN. A value of 18 or a
         * negative value logs a warning and returns null.
         */
        public static Language valueOf(int iValue)
        {
            for (Language tmp : values())
            {
                if (tmp.value() == iValue)
                {
                    return tmp;
                }
            }
            // Unlike the other enums, this one takes its logger name from its own package. The
            // package is the same, so the logger is the same.
            Logger.getLogger(Language.class.getPackage().getName()).warning(
                    "No enum constant for given value: " + iValue);
            return null;
        }

        public int value()
        {
            return this.ordinal();
        }
    };

    /**
     * The private constructor stops instantiation from outside the class. Every member is static,
     * so the class is used only through its constants and nested enums.
     */
    private XMLAPIConstants()
    {
    }
}
