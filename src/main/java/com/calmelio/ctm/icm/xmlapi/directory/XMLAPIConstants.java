/*
 * Holds the element names and enumerated values shared by the directory XML handlers. The handlers
 * compare each incoming element name against these strings with String.equals, so matching is
 * exact and case-sensitive. A constant's value must therefore match the tag exactly as it appears
 * in the message. The enums give typed forms for values carried as element text, such as the
 * operation kind that the user and virtual room notifications branch on. The class holds no state
 * and exists only for its static members.
 */
package com.calmelio.ctm.icm.xmlapi.directory;

/**
 * Contains common tags and values for processing the Directory XML API.
 *
 */
public final class XMLAPIConstants {

    /**
     * The private constructor, together with the final class, means no instance or subclass can be
     * made.
     */
    private XMLAPIConstants() {
        // Prevent instantiation of this class
    }

    /**
     * Declaration order fixes each constant's ordinal() and natural ordering. If any code depends
     * on those, add new constants at the end rather than inserting them.
     */
    public enum DirectorySynchronizationType {
        USER_SYNCHRONIZED,
        TERMINAL_SYNCHRONIZED,
    }

    public enum GlobalAddressBookQueryType {
        ALL,
        IP,
        H320,
        MOBILE,
    }

    public enum ListResultType {
        FULL,
        DELTA,
    }

    /**
     * The notification handlers treat DELETED as its own case that gathers IDs, and send every
     * other value into the object list. For example, an Operation of UPDATED in a user
     * notification creates the users list and leaves the deleted ID list null, unless a
     * DeletedUserID element also appears.
     */
    public enum OperationType {
        CREATED,
        UPDATED,
        DELETED
    }

    /**
     * The constant names are spelled as they stand. Renaming one changes what name() returns and
     * what valueOf accepts for it.
     */
    public enum OperationResultType {
        OK,
        ERROR,
        ERC_UNKONW_OPERATION_TYPE,
        ERC_AUTH_USER_NAME,
        ERC_AUTH_USER_LOGINID_DUPLICATE,
        ERC_AUTH_USER_PASSWORD,
        ERC_ORG_REQUIRED,
        ERC_ORG_NOT_EXISTED,
        ERC_USER_NOT_EXISTED,
        ERC_USER_AUTH_DISABLED,
        ERC_USER_LOGIN_NOT_ALLOWED,
        ERC_USER_ACCOUNT_DISABLED,
        ERC_CONFERENCE_MEETING_TYPE_MISMATCH,
        ERC_CONFERENCE_UPCOMING_CONFERENCE,
        ERC_CONFERENCE_UPCOMING_CONFERENCE_CONFLICT,
        ERC_CONFERENCE_NO_DEFAULT_MEETING_TYPE,
        ERC_CONFERENCE_CONFERENCE_NOT_FOUND,
        ERC_CONFERENCE_INVALID_ARGUMENT,
        ERC_VIRTUAL_ROOM_NUMBER_INVALID,
        ERC_VIRTUAL_ROOM_NOT_EXISTED,
        ERC_VIRTUAL_ROOM_MEETING_TYPE_INVALID,
        ERC_VIRTUAL_ROOM_PIN_PARAMETER_CONFLICT,
        ERC_NETWORK_CONNECTION,
    }

    public enum UserQueryType {
        ALL,
        GENERAL,
        VIRTUAL_ROOMS,
        PRIVATE_ADDRESS_BOOK
    }

    public enum VisibilityType {
        VISIBLE,
        HIDDEN,
    }

    /**
     * Changing any of these strings stops every handler that compares against it from recognising
     * the matching element.
     */
    public final static String ADDRESS_BOOK_UPDATED_NOTIFICATION = "Address_Book_Updated_Notification";
    public final static String ADDRESSBOOKITEM = "AddressBookItem";
    public final static String ALIAS = "Alias";
    public final static String ALLOWEDMEETINGTYPEID = "AllowedMeetingTypeID";
    public final static String ALLOWGUESTSACCESSMEETING = "AllowGuestsAccessMeeting";
    public final static String ALLOWGUESTSACCESSSTARTRECORDING = "AllowGuestsAccessStartRecording";
    public final static String ALLOWGUESTSACCESSWATCHRECORDING = "AllowGuestsAccessWatchRecording";
    public final static String ALLOWGUESTSACCESSWEBCASTS = "AllowGuestsAccessWebcasts";
    /**
     * Read as a top-level element by the user provisioning handler. Its text is converted to a
     * Boolean, and a failed conversion is logged rather than thrown.
     */
    public final static String ALLOWLOGIN = "AllowLogin";
    public final static String ALLOWMOBILELOGIN = "AllowMobileLogin";
    public final static String ALTERNATIVELOGINID = "AlternativeLoginID";
    public final static String AREACODE = "AreaCode";
    public final static String ASSOCIATEDTERMINAL = "AssociatedTerminal";
    public final static String AVAILABLEMEETINGTYPE = "AvailableMeetingType";
    public final static String BANDWIDTH = "Bandwidth";
    public final static String COUNTRYCODE = "CountryCode";
    public final static String DEFAULT4ALLMEETINGS = "Default4AllMeetings";
    public final static String DELETEDADDRESSBOOKITEMID = "DeletedAddressBookItemID";
    public final static String DELETEDDIRECTORYID = "DeletedDirectoryID";
    public final static String DELETEDORGANIZATIONID = "DeletedOrganizationID";
    public final static String DELETEDTERMINALID = "DeletedTerminalID";
    /**
     * Each DeletedUserID element adds one ID to the user notification's deleted list, creating the
     * list if the Operation element has not already done so.
     */
    public final static String DELETEDUSERID = "DeletedUserID";
    /**
     * Each occurrence adds one ID to the virtual room notification's deleted list, creating that
     * list on first use.
     */
    public final static String DELETEDVIRTUALROOMID = "DeletedVirtualRoomID";
    public final static String DESCRIPTION = "Description";
    public final static String DIRECTORY = "Directory";
    public final static String DIRECTORY_UPDATED_NOTIFICATION = "Directory_Updated_Notification";
    public final static String DIRECTORYID = "DirectoryID";
    public final static String DN = "DN";
    public final static String EMAILADDRESS = "EMailAddress";
    public final static String ENABLEUSERAUTHENTICATION = "EnableUserAuthentication";
    public final static String ENTITYID = "EntityID";
    public final static String FAILEDVIRTUALROOMID = "FailedVirtualRoomID";
    public final static String FAILUREREASON = "FailureReason";
    public final static String FIRSTNAME = "FirstName";
    public final static String GLOBAL_ADDRESS_BOOK_UPDATED_NOTIFICATION = "Global_Address_Book_Updated_Notification";
    public final static String GLOBAL_SETTINGS_UPDATED_NOTIFICATION = "Global_Settings_Updated_Notification";
    public final static String HOST = "Host";
    public final static String IMPORTED = "Imported";
    public final static String KINDOFSYNCHRONIZATION = "KindOfSynchronization";
    public final static String LASTNAME = "LastName";
    public final static String LASTRESPONSEBLOCK = "LastResponseBlock";
    public final static String LDAPATTRIBUTE = "LDAPAttribute";
    public final static String LOCATION = "Location";
    public final static String LOGIN_REQUEST = "Login_Request";
    public final static String LOGIN_RESPONSE = "Login_Response";
    public final static String LOGINID = "LoginID";
    /**
     * Kept as raw text by the provisioning handler, with no numeric parsing at that point.
     */
    public final static String MAXBANDWIDTH = "MaxBandwidth";
    public final static String MEETINGPIN = "MeetingPin";
    /**
     * May repeat at top level. Each occurrence appends one ID to the provisioning handler's list.
     */
    public final static String MEETINGTYPEID = "MeetingTypeID";
    public final static String MODERATORPIN = "ModeratorPin";
    public final static String NAME = "Name";
    public final static String NUMBER = "Number";
    public final static String ONETIMEPINREQUIRED = "OneTimePinRequired";
    public final static String ONLYAUTHENTICATEDUSERCANINVITE = "OnlyAuthenticatedUserCanInvite";
    /**
     * The user and virtual room notifications parse this element's text and also use it to choose
     * which result list to create.
     */
    public final static String OPERATION = "Operation";
    public final static String ORGANIZATION = "Organization";
    public final static String ORGANIZATION_UPDATED_NOTIFICATION = "Organization_Updated_Notification";
    public final static String ORGANIZATIONINFO = "OrganizationInfo";
    public final static String PASSWORD = "Password";
    public final static String PERSON = "Person";
    public final static String PIN = "PIN";
    public final static String PREFIX = "Prefix";
    public final static String QUERYTYPE = "QueryType";
    /**
     * Its text is turned into a RecordingPolicy value by the generic enum parser.
     */
    public final static String RECORDINGPOLICY = "RecordingPolicy";
    public final static String RECORDINGSTATUS = "RecordingStatus";
    public final static String RECORDMEETING = "RecordMeeting";
    public final static String REQUESTID = "RequestID";
    public final static String RESPONSETYPE = "ResponseType";
    public final static String RESTRICTEDMODE = "RestrictedMode";
    public final static String RETRIEVE_DIRECTORY_LIST_REQUEST = "Retrieve_Directory_List_Request";
    public final static String RETRIEVE_DIRECTORY_LIST_RESPONSE = "Retrieve_Directory_List_Response";
    public final static String RETRIEVE_GLOBAL_ADDRESS_BOOK_REQUEST = "Retrieve_Global_Address_Book_Request";
    public final static String RETRIEVE_GLOBAL_ADDRESS_BOOK_RESPONSE = "Retrieve_Global_Address_Book_Response";
    public final static String RETRIEVE_GLOBAL_SETTINGS_REQUEST = "Retrieve_Global_Settings_Request";
    public final static String RETRIEVE_GLOBAL_SETTINGS_RESPONSE = "Retrieve_Global_Settings_Response";
    public final static String RETRIEVE_ORGANIZATION_LIST_REQUEST = "Retrieve_Organization_List_Request";
    public final static String RETRIEVE_ORGANIZATION_LIST_RESPONSE = "Retrieve_Organization_List_Response";
    public final static String RETRIEVE_ORGANIZATION_REQUEST = "Retrieve_Organization_Request";
    public final static String RETRIEVE_ORGANIZATION_RESPONSE = "Retrieve_Organization_Response";
    public final static String RETRIEVE_USER_LIST_REQUEST = "Retrieve_User_List_Request";
    public final static String RETRIEVE_USER_LIST_RESPONSE = "Retrieve_User_List_Response";
    public final static String RETRIEVE_USER_REQUEST = "Retrieve_User_Request";
    public final static String RETRIEVE_USER_RESPONSE = "Retrieve_User_Response";
    public final static String RETRIEVE_VIRTUAL_ROOM_LOOKANDFEEL_REQUEST = "Retrieve_Virtual_Room_LookAndFeel_Request";
    public final static String RETRIEVE_VIRTUAL_ROOM_LOOKANDFEEL_RESPONSE = "Retrieve_Virtual_Room_LookAndFeel_Response";
    public final static String RETURNVALUE = "ReturnValue";
    public final static String ROLE = "Role";
    public final static String SEARCHBASE = "SearchBase";
    /**
     * The look-and-feel handler matches this as the immediate parent of an element, not as the
     * element itself. Only children of Settings are stored.
     */
    public final static String SETTINGS = "Settings";
    public final static String SIPURI = "SIPURI";
    public final static String SNAPSHOTTIMESTAMP = "SnapshotTimestamp";
    public final static String STATUS = "Status";
    public final static String STREAMING = "Streaming";
    public final static String STREAMINGSTATUS = "StreamingStatus";
    public final static String SYNCHRONIZED_FROM_DIRECTORY_NOTIFICATION = "Synchronized_From_Directory_Notification";
    public final static String TELEPHONEMOBILE = "TelephoneMobile";
    public final static String TELEPHONEOFFICE = "TelephoneOffice";
    public final static String TELEPRESENCE = "TelePresence";
    public final static String TERMINAL = "Terminal";
    public final static String THIRDGENERATION = "ThirdGeneration";
    /**
     * Stored as text by the provisioning handler. A repeated element replaces the earlier value.
     */
    public final static String TIMEZONE = "TimeZone";
    public final static String TYPE = "Type";
    public final static String UPDATE_USER_REQUEST = "Update_User_Request";
    public final static String UPDATE_USER_RESPONSE = "Update_User_Response";
    /**
     * A top-level User start tag creates a new user parser, nested elements go to that parser, and
     * the matching end tag adds the parsed user to the list and clears the parser.
     */
    public final static String USER = "User";
    public final static String USER_PROVISIONING_UPDATED_NOTIFICATION = "User_Provisioning_Updated_Notification";
    public final static String USER_UPDATED_NOTIFICATION = "User_Updated_Notification";
    /**
     * Shared by two handlers that treat repetition differently. The provisioning handler appends
     * each UserID to a list, while the virtual room notification keeps one value and a later one
     * replaces it.
     */
    public final static String USERID = "UserID";
    public final static String VIRTUAL_ROOM_UPDATED_NOTIFICATION = "Virtual_Room_Updated_Notification";
    public final static String VIRTUAL_ROOM_LOOKANDFEEL_UPDATED_NOTIFICATION = "Virtual_Room_LookAndFeel_Updated_Notification";
    /**
     * Used both as the top-level element that opens and closes a VirtualRoomElement, and as the
     * parent name that element checks before copying a property. Changing it affects both checks.
     */
    public final static String VIRTUALROOM = "VirtualRoom";
    public final static String WAITINGROOM = "WaitingRoom";
    public final static String WAITINGROOMSTATUS = "WaitingRoomStatus";
    
    public static final String ALLOWBASICSCHEDULE = "AllowBasicSchedule";
    public static final String ALLOWADVANCEDSCHEDULE = "AllowAdvancedSchedule";
    public static final String ALLOWSTREAMMEETING = "AllowStreamMeeting";
    public static final String ALLOWACCESSADMINPORTAL = "AllowAccessAdminPortal";
    public static final String ALLOWWRITEINADMINPORTAL = "AllowWriteInAdminPortal";
    public static final String ALLOWVIEWALLMEETINGSINUSERPORTAL = "AllowViewAllMeetingsInUserPortal";
    public static final String ALLOWUSEOTHERSVIRTUALROOM = "AllowUseOthersVirtualRoom";
    public static final String SYSTEMADMIN = "SystemAdmin";
}
