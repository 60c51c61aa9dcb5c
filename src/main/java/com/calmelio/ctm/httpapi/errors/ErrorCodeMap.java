/*
 * Turns a thrown exception into a fixed integer error code. A private static map, filled once by
 * the static initializer when the class is first initialized, pairs each exception's fully
 * qualified class name with one of the public int constants declared below. findErrorCode reads
 * that map using the runtime class name of the throwable it is given, and returns
 * INTERNAL_SERVER_ERROR when no entry matches. After the initializer finishes, nothing in the
 * class writes to the map again. The private constructor blocks instantiation, so all use goes
 * through the constants and the single static method.
 */
package com.calmelio.ctm.httpapi.errors;

import com.calmelio.ctm.authentication.errors.AccountNotLicensedException;
import com.calmelio.ctm.conference.errors.ConferenceAlreadyExistException;
import com.calmelio.ctm.conference.errors.ConferenceCapacityException;
import com.calmelio.ctm.conference.errors.ConferenceCascadeFailedException;
import com.calmelio.ctm.conference.errors.ConferenceCascadeNotSupportedException;
import com.calmelio.ctm.conference.errors.ConferenceControlNotAvailableException;
import com.calmelio.ctm.conference.errors.ConferenceDialNumberUnknownException;
import com.calmelio.ctm.conference.errors.ConferenceEncryptedException;
import com.calmelio.ctm.conference.errors.ConferenceLicenseExceededException;
import com.calmelio.ctm.conference.errors.ConferenceLicenseException;
import com.calmelio.ctm.conference.errors.ConferenceLockedException;
import com.calmelio.ctm.conference.errors.ConferenceNotAuthorizedException;
import com.calmelio.ctm.conference.errors.ConferenceNotFoundException;
import com.calmelio.ctm.conference.errors.ConferenceNotStartedException;
import com.calmelio.ctm.conference.errors.ConferencePasswordException;
import com.calmelio.ctm.conference.errors.ConferenceServerNotAvailableException;
import com.calmelio.ctm.conference.errors.ConferenceSizeLimitException;
import com.calmelio.ctm.conference.errors.ConferenceTypeException;
import com.calmelio.ctm.conference.errors.DragAndDropNotAvailableException;
import com.calmelio.ctm.conference.errors.GkNotRegisteredException;
import com.calmelio.ctm.conference.errors.LectureModeNotAvailableException;
import com.calmelio.ctm.conference.errors.MCUCapacityException;
import com.calmelio.ctm.conference.errors.MCUFailedCallException;
import com.calmelio.ctm.conference.errors.MCUVersionNotSupportedException;
import com.calmelio.ctm.conference.errors.MeetingTypeMismatchException;
import com.calmelio.ctm.conference.errors.NoDefaultMeetingTypeException;
import com.calmelio.ctm.conference.errors.ParticipantNotFoundException;
import com.calmelio.ctm.conference.errors.PersonalLayoutNotAvailableException;
import com.calmelio.ctm.conference.errors.PortsLimitException;
import com.calmelio.ctm.conference.errors.ScheduleConflictException;
import com.calmelio.ctm.conference.errors.VirtualRoomMeetingTypeInvalidException;
import com.calmelio.ctm.conference.errors.rejectedcalls.AudioNoMPException;
import com.calmelio.ctm.conference.errors.rejectedcalls.AudioNoResourcesException;
import com.calmelio.ctm.conference.errors.rejectedcalls.AudioTooManyParticipantsException;
import com.calmelio.ctm.conference.errors.rejectedcalls.AuthorizerLicenseInvalidException;
import com.calmelio.ctm.conference.errors.rejectedcalls.CrossNetworkCongestionException;
import com.calmelio.ctm.conference.errors.rejectedcalls.DialingNumberConflictWithOtherMeetingException;
import com.calmelio.ctm.conference.errors.rejectedcalls.DisallowDialInException;
import com.calmelio.ctm.conference.errors.rejectedcalls.DisallowInitiateMultiPointMeetingException;
import com.calmelio.ctm.conference.errors.rejectedcalls.DisallowInitiateNonVirtualRoomMeetingException;
import com.calmelio.ctm.conference.errors.rejectedcalls.DisallowInitiateVirtualRoomMeetingException;
import com.calmelio.ctm.conference.errors.rejectedcalls.ExceedMaxCallLimitationException;
import com.calmelio.ctm.conference.errors.rejectedcalls.GatekeeperCallCapFullException;
import com.calmelio.ctm.conference.errors.rejectedcalls.GatekeeperLicenseInvalidException;
import com.calmelio.ctm.conference.errors.rejectedcalls.InnerNetworkCongestionException;
import com.calmelio.ctm.conference.errors.rejectedcalls.InvalidMCUCredentialsException;
import com.calmelio.ctm.conference.errors.rejectedcalls.MCUDeviceErrorException;
import com.calmelio.ctm.conference.errors.rejectedcalls.MCUNoResourceException;
import com.calmelio.ctm.conference.errors.rejectedcalls.MCUServiceNoAssociationException;
import com.calmelio.ctm.conference.errors.rejectedcalls.MasterMVPNoResourceException;
import com.calmelio.ctm.conference.errors.rejectedcalls.MeetingIsLockedException;
import com.calmelio.ctm.conference.errors.rejectedcalls.MeetingNotReadyException;
import com.calmelio.ctm.conference.errors.rejectedcalls.MeetingStartFailedException;
import com.calmelio.ctm.conference.errors.rejectedcalls.MobileGuestLicenseExceededException;
import com.calmelio.ctm.conference.errors.rejectedcalls.MobileHostOnClassicException;
import com.calmelio.ctm.conference.errors.rejectedcalls.MobileUserLicenseExceededException;
import com.calmelio.ctm.conference.errors.rejectedcalls.MpcFailureException;
import com.calmelio.ctm.conference.errors.rejectedcalls.NetworkCongestionException;
import com.calmelio.ctm.conference.errors.rejectedcalls.NetworkNotReachableException;
import com.calmelio.ctm.conference.errors.rejectedcalls.NoDefaultMCUServiceException;
import com.calmelio.ctm.conference.errors.rejectedcalls.NoMCUConnectedException;
import com.calmelio.ctm.conference.errors.rejectedcalls.NoMCUOnlineException;
import com.calmelio.ctm.conference.errors.rejectedcalls.NoMatchingTemplateException;
import com.calmelio.ctm.conference.errors.rejectedcalls.NoOrganizationFoundException;
import com.calmelio.ctm.conference.errors.rejectedcalls.NoPasswordException;
import com.calmelio.ctm.conference.errors.rejectedcalls.NoResourcesException;
import com.calmelio.ctm.conference.errors.rejectedcalls.OneTimePINVirtualRoomUnusableException;
import com.calmelio.ctm.conference.errors.rejectedcalls.PasswordMismatchedException;
import com.calmelio.ctm.conference.errors.rejectedcalls.RegistrationFailedException;
import com.calmelio.ctm.conference.errors.rejectedcalls.RejectedByAuthorizerException;
import com.calmelio.ctm.conference.errors.rejectedcalls.RejectedCallException;
import com.calmelio.ctm.conference.errors.rejectedcalls.ScheduleFailedException;
import com.calmelio.ctm.conference.errors.rejectedcalls.ServiceNotSynchronizedException;
import com.calmelio.ctm.conference.errors.rejectedcalls.VideoNoMPException;
import com.calmelio.ctm.conference.errors.rejectedcalls.VideoNoResourcesException;
import com.calmelio.ctm.conference.errors.rejectedcalls.VideoTooManyParticipantsException;
import com.calmelio.ctm.conference.errors.rejectedcalls.VirtualRoomIsDisabledException;
import com.calmelio.ctm.directory.errors.OrganizationNotFoundException;
import com.calmelio.ctm.directory.errors.OrganizationRequiredException;
import com.calmelio.ctm.directory.errors.SynchronizationInProgressException;
import com.calmelio.ctm.directory.errors.TerminalNotFoundException;
import com.calmelio.ctm.directory.errors.UserNotFoundException;
import com.calmelio.ctm.license.errors.LicenseNotFoundException;
import com.calmelio.ctm.meetings.errors.MeetingControlNotAvailableException;
import com.calmelio.ctm.meetings.errors.MeetingLockedException;
import com.calmelio.ctm.meetings.errors.MeetingNotFoundException;
import com.calmelio.ctm.meetings.errors.MeetingNotRunningException;
import com.calmelio.ctm.meetings.errors.MeetingOneTimePINRequiredException;
import com.calmelio.ctm.meetings.errors.MeetingPasswordException;
import com.calmelio.ctm.meetings.errors.MeetingTypeException;
import com.calmelio.ctm.recording.errors.CategoryAlreadyExistsException;
import com.calmelio.ctm.recording.errors.CategoryNotFoundException;
import com.calmelio.ctm.recording.errors.DeleteRecordedMeetingFailedException;
import com.calmelio.ctm.recording.errors.InvalidConferenceIDException;
import com.calmelio.ctm.recording.errors.InvalidConferencePasswordException;
import com.calmelio.ctm.recording.errors.LockedConferenceException;
import com.calmelio.ctm.recording.errors.MaxDiskSpaceReachedException;
import com.calmelio.ctm.recording.errors.NoConferencePortsAvailableException;
import com.calmelio.ctm.recording.errors.NotEnoughDiskSpaceException;
import com.calmelio.ctm.recording.errors.RecordedMeetingException;
import com.calmelio.ctm.recording.errors.RecordedMeetingNotFoundException;
import com.calmelio.ctm.recording.errors.RecorderLicenseMissingException;
import com.calmelio.ctm.recording.errors.RecorderNotAvailableException;
import com.calmelio.ctm.recording.errors.RecorderNotConfiguredException;
import com.calmelio.ctm.recording.errors.RecordingAlreadyInProgressException;
import com.calmelio.ctm.recording.errors.RecordingDisabledException;
import com.calmelio.ctm.recording.errors.RecordingLimitExceededException;
import com.calmelio.ctm.recording.errors.RecordingNotCompletedException;
import com.calmelio.ctm.recording.slider.errors.SliderSessionNotFoundException;
import com.calmelio.ctm.servers.errors.AccessDeniedException;
import com.calmelio.ctm.servers.errors.CommandFailureException;
import com.calmelio.ctm.servers.errors.ConnectionException;
import com.calmelio.ctm.servers.errors.LicenseException;
import com.calmelio.ctm.servers.errors.ServerNotFoundException;
import com.calmelio.ctm.servers.errors.ServerNotReachableException;
import com.calmelio.ctm.servers.errors.ServerNotRunningException;
import com.calmelio.ctm.servers.errors.ServerPasswordException;
import com.calmelio.ctm.servers.errors.ServerVersionException;
import com.calmelio.ctm.servers.errors.TLSException;
import com.calmelio.ctm.streaming.errors.StreamingDisabledException;
import com.calmelio.ctm.streaming.errors.StreamingEvaluationLicenseExceededException;
import com.calmelio.ctm.streaming.errors.StreamingLicenseExceededException;
import com.calmelio.ctm.streaming.errors.StreamingLicenseNotFoundException;
import com.calmelio.ctm.streaming.errors.StreamingNotAvailableException;
import com.calmelio.ctm.streaming.errors.StreamingNotReadyException;
import com.calmelio.ctm.streaming.errors.WebcastLockedException;
import com.calmelio.ctm.streaming.errors.WebcastNotFoundException;
import com.calmelio.ctm.websharing.errors.WebSharingSessionConcurrentUpdateException;
import com.calmelio.ctm.websharing.errors.WebSharingSessionInProgressException;
import com.calmelio.ctm.websharing.errors.WebSharingSessionNotFoundException;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AccountLockedException;
import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.FailedLoginException;

/**
 * This class implements the mapping between exceptions and error codes.
 */
public final class ErrorCodeMap {
    /**
     * Besides being the code for InternalServerErrorException, this value is the fallback that
     * findErrorCode returns for any throwable whose exact class has no entry, so unexpected
     * exceptions also surface as 1. All these constants are compile-time int constants, so Java
     * copies their numbers into any class that uses them when that class is compiled. Changing a
     * value therefore means recompiling those callers as well, or they keep reporting the old
     * number.
     */
    public static final int INTERNAL_SERVER_ERROR = 1;
    /**
     * Only the exact class InvalidParameterException reaches this code. An exception type that
     * merely extends it has no entry of its own, so findErrorCode gives it 1.
     */
    public static final int INVALID_PARAMETER_ERROR = 2;
    /**
     * As with the other codes, the value sent for a missing parameter is decided solely by the
     * class of the thrown exception, here MissingParameterException. It is never decided by the
     * exception's message.
     */
    public static final int MISSING_PARAMETER_ERROR = 3;
    /**
     * Reached only through RestartRequiredException in the initializer below.
     */
    public static final int RESTART_REQUIRED_ERROR = 4;
    /**
     * 907 breaks the numeric order of the surrounding values, so code that sorts or groups these
     * constants by number range must not assume each area owns a contiguous block.
     */
    public static final int CONFIGURATION_ERROR = 907;

    /**
     * Codes 1050 to 1099 cover session and login problems. Each is reached from a single exception
     * class, except LOGIN_FAILED_ERROR, which several classes share.
     */
    public static final int SESSION_TIMEOUT_ERROR = 1050;
    public static final int NOT_AUTHENTICATED_ERROR = 1060;
    public static final int NOT_AUTHORIZED_ERROR = 1070;
    /**
     * Three classes map here: LoginFailedException, and AccountNotFoundException and
     * FailedLoginException from javax.security.auth.login. A client therefore gets the same 1080
     * whether the account does not exist or the credentials are wrong.
     */
    public static final int LOGIN_FAILED_ERROR = 1080;
    /**
     * The standard javax.security.auth.login.AccountLockedException is the class mapped to this
     * constant, so a locked account is reported as 1098.
     */
    public static final int ACCOUNT_DISABLED_ERROR = 1098;
    /**
     * Paired with AccountNotLicensedException from the authentication package. This is separate
     * from the license-related 15002 used by the server and license errors.
     */
    public static final int ACCOUNT_NOT_LICENSED_ERROR = 1099;
    
    /**
     * Codes 1100 to 1104 are filled by the directory exceptions registered near the end of the
     * static initializer, one class per code.
     */
    public static final int ERR_ORGANIZATION_REQUIRED = 1100;
    public static final int ERR_ORGANIZATION_NOT_FOUND = 1101;
    public static final int ERR_DIRECTORY_SYNCHRONIZATION_IN_PROGRESS = 1102;
    public static final int ERR_TERMINAL_NOT_FOUND = 1103;
    public static final int ERR_USER_NOT_FOUND = 1104;

    /**
     * Five different exceptions collapse onto 3000: MeetingNotFoundException,
     * WebcastNotFoundException, ConferenceDialNumberUnknownException, MeetingTypeMismatchException
     * and InvalidConferenceIDException. A caller receiving 3000 cannot tell which one was thrown.
     */
    public static final int ERR_MEETING_NOT_FOUND = 3000;
    public static final int ERR_RETRY_LOGIN_MEETING = 3001;
    /**
     * Shared by ConferenceNotStartedException and the rejected-call MeetingNotReadyException.
     */
    public static final int ERR_CONF_NOT_STARTED_YET = 3003;
    public static final int ERR_MEETING_NO_CONFERENCE = 3004;
    /**
     * Four password-style failures share 3005: MeetingPasswordException,
     * ConferencePasswordException, PasswordMismatchedException and the recording
     * InvalidConferencePasswordException.
     */
    public static final int ERR_PARTICIPANT_NOT_AUTHORIZED = 3005;
    /**
     * Used only by ConferenceNotAuthorizedException, which keeps it apart from the participant
     * code 3005 above.
     */
    public static final int ERR_MODERATOR_NOT_AUTHORIZED = 3013;

    /**
     * Four lock-related classes map to 4010: MeetingLockedException, WebcastLockedException,
     * ConferenceLockedException and MeetingIsLockedException. The recording
     * LockedConferenceException is the exception; it gets its own 13517.
     */
    public static final int ERR_INVITE_CONF_LOCKED = 4010;
    public static final int ERR_INVITE_CONF_ENCRYPTED = 4012;

    /**
     * The server block runs from 5002 to 5030 with gaps. Each server exception maps to exactly one
     * of these values.
     */
    public static final int ERR_SERVER_MACHINE_UNAVAILABLE = 5002;
    public static final int ERR_SERVER_ACCESS_DENIED = 5003;
    public static final int ERR_SERVER_NOT_RUNNING = 5004;
    public static final int ERR_POOL_SERVER_NOT_FOUND = 5007;
    public static final int ERR_SERVER_INVALID_PASSWORD = 5008;
    public static final int ERR_SERVER_COMMAND_FAILURE = 5009;
    public static final int ERR_SERVER_INCOMPATIBLE_VERSION = 5012;
    public static final int ERR_POOL_NO_SERVER_AVAILABLE = 5013;
    /**
     * Returned for ConferenceAlreadyExistException.
     */
    public static final int ERR_CONF_DUPLICATE_ID = 5014;
    public static final int ERR_CONF_NOT_FOUND = 5015;
    /**
     * ConnectionException from the servers package maps here. ServerNotReachableException uses
     * 5002 instead, so the two failures stay distinguishable.
     */
    public static final int ERR_SERVER_NO_CONNECTION = 5019;
    public static final int ERR_REDIRECT_CALL_ON_FULL_CAPACITY = 5028;
    /**
     * The most shared code in the map, with eight entries. They are
     * StreamingLicenseExceededException, ConferenceCapacityException,
     * ConferenceSizeLimitException, MCUCapacityException, ConferenceLicenseExceededException,
     * PortsLimitException, MCUNoResourceException and MasterMVPNoResourceException.
     */
    public static final int ERR_MAX_PARTICIPANTS_EXCEEDED = 5029;
    public static final int ERR_SERVER_SSL_FAILURE = 5030;
    public static final int ERR_CONF_CASCADE_FAILED = 5031;
    public static final int ERR_CONF_INVALID_SCOPIA_VERSION = 5035;
    /**
     * Shared by ScheduleConflictException and DialingNumberConflictWithOtherMeetingException.
     */
    public static final int ERR_CONF_SCHEDULE_CONFLICT = 5036;
    /**
     * Reached from both MeetingControlNotAvailableException and
     * ConferenceControlNotAvailableException.
     */
    public static final int ERR_CONF_CONTROL_NOT_AVAILABLE = 5037;
    public static final int ERR_MCU_FAILED_CALL = 5040;
    /**
     * Reached from both MeetingTypeException and ConferenceTypeException.
     */
    public static final int ERR_CONF_TYPE_NOT_AVAILABLE = 5048;
    public static final int ERR_VIRTUAL_ROOM_NOT_SPECIFIED = 5050;
    public static final int ERR_VIRTUAL_ROOM_MEETING_TYPE_INVALID = 5051;
    /**
     * Paired with MeetingOneTimePINRequiredException. The rejected-call
     * OneTimePINVirtualRoomUnusableException maps to 5133 instead.
     */
    public static final int ERR_ONE_TIME_PIN_REQUIRED = 5055;
    public static final int ERR_ONE_TIME_PIN_AUTH_REQUIRED = 5056;

    public static final int ERR_PERSONAL_LAYOUT_NOT_AVAILABLE = 5080;
    public static final int ERR_DRAG_AND_DROP_NOT_AVAILABLE = 5081;
    public static final int ERR_LECTURE_MODE_NOT_AVAILABLE = 5082;
    /**
     * Shared by MCUVersionNotSupportedException and MobileHostOnClassicException.
     */
    public static final int ERR_MCU_VERSION_NOT_SUPPORTED = 5083;

    /**
     * Assigned to the base RejectedCallException entry. The more specific rejected-call classes
     * each carry their own mapping below.
     */
    public static final int ERR_GK_REJECTED_CALL = 5100;
    public static final int ERR_DIAL_IN_NOT_ALLOWED = 5107;
    public static final int ERR_MAX_CALL_LIMITATION_EXCEEDED = 5110;
    public static final int ERR_GROUP_CALLS_NOT_ALLOWED = 5111;
    public static final int ERR_VIRTUAL_ROOM_CALLS_NOT_ALLOWED = 5112;
    public static final int ERR_VIRTUAL_ROOM_DISABLED = 5113;
    public static final int ERR_ONLY_VIRTUAL_ROOM_CALLS_ALLOWED = 5114;

    /**
     * Reached from NoDefaultMCUServiceException and also from the conference-level
     * NoDefaultMeetingTypeException.
     */
    public static final int ERR_NO_DEFAULT_MCU_SERVICE = 5120;
    public static final int ERR_MCU_SERVICE_NO_ASSOCIATION = 5121;

    /**
     * Only NetworkCongestionException maps here. The inner- and cross-network congestion classes
     * report 5200 instead.
     */
    public static final int ERR_NO_BANDWIDTH_AVAILABLE = 5125;
    public static final int ERR_CONF_SCHEDULE_FAILED = 5128;
    public static final int ERR_IVIEW_LICENSE_INVALID = 5129;
    public static final int ERR_IVIEW_REJECTED_CALL = 5131;
    public static final int ERR_ECS_LICENSE_INVALID = 5132;
    public static final int ERR_ONE_TIME_PIN_PROTECTED = 5133;

    public static final int ERR_MOBILE_LICENSE_EXCEEDED = 5152;
    public static final int ERR_MOBILE_GUESTS_EXCEEDED = 5153;

    /**
     * Fifteen entries map to 5200, mostly resource, congestion and device failures from the
     * rejected-call group. Their individual causes are not visible to a client that sees only this
     * number.
     */
    public static final int ERR_MEETING_CANNOT_CONNECT_TRY_LATER = 5200;
    /**
     * Eight entries map to 5201, including MeetingStartFailedException, GkNotRegisteredException,
     * NoOrganizationFoundException, NoMCUOnlineException and InvalidMCUCredentialsException.
     */
    public static final int ERR_MEETING_CANNOT_CONNECT_CONTACT_ADMIN = 5201;

    /**
     * Returned for ParticipantNotFoundException only.
     */
    public static final int ERR_PARTICIPANT_NOT_FOUND = 6000;

    /**
     * The streaming block is 13000 to 13004. StreamingLicenseExceededException does not use it and
     * reports 5029.
     */
    public static final int ERR_STREAMING_NOT_AVAILABLE = 13000;
    public static final int ERR_STREAMING_DISABLED = 13001;
    public static final int ERR_STREAMING_NOT_READY = 13002;
    public static final int ERR_STREAMING_EVALUATION_LICENSE_EXCEEDED = 13003;
    public static final int ERR_STREAMING_NO_LICENSE = 13004;

    /**
     * The recording block runs from 13500 to 13517, and each value has exactly one recording
     * exception mapped to it. Two recording exceptions reuse meeting codes instead:
     * InvalidConferenceIDException gets 3000 and InvalidConferencePasswordException gets 3005.
     */
    public static final int ERR_RECORDING_NOT_AVAILABLE = 13500;
    public static final int ERR_RECORDING_NOT_FOUND = 13501;
    public static final int ERR_RECORDING_INVALID_ACCESS_PIN = 13502;
    public static final int ERR_RECORDING_IN_PROGRESS = 13503;
    public static final int ERR_MAX_RECORDINGS_EXCEEDED = 13504;
    public static final int ERR_RECORDING_FAILED = 13505;
    public static final int ERR_RECORDING_INVALID_OWNER_PIN = 13506;
    public static final int ERR_RECORDING_NOT_COMPLETED = 13507;
    public static final int ERR_RECORDING_CATEGORY_NOT_FOUND = 13508;
    public static final int ERR_RECORDING_DUPLICATE_CATEGORY = 13509;
    public static final int ERR_RECORDING_NO_LICENSE = 13510;
    public static final int ERR_RECORDING_NOT_ENOUGH_DISK_SPACE = 13511;
    public static final int ERR_RECORDING_STORAGE_CAPACITY_LIMIT_REACHED = 13512;
    public static final int ERR_RECORDING_NO_PORTS = 13513;
    public static final int ERR_RECORDING_DISABLED = 13514;
    public static final int ERR_RECORDING_CANNOT_BE_DELETED = 13515;
    public static final int ERR_RECORDING_NOT_CONFIGURED = 13516;
    public static final int ERR_RECORDING_CONF_LOCKED = 13517;
    
    /**
     * Filled by SliderSessionNotFoundException, which is registered alongside the recording
     * errors.
     */
    public static final int ERR_SLIDER_INVALID_SESSION_ID = 13550;

    /**
     * One web-sharing exception per code, from 13900 to 13902.
     */
    public static final int ERR_WEB_SHARING_SESSION_NOT_FOUND = 13900;
    public static final int ERR_WEB_SHARING_SESSION_IN_PROGRESS = 13901;
    public static final int ERR_WEB_SHARING_SESSION_CONCURRENT_UPDATE = 13902;

    /**
     * Three classes map here: ConferenceLicenseException, the servers-package LicenseException and
     * the license-package LicenseException. That makes 15002 the common answer for license
     * shortfalls outside recording and streaming.
     */
    public static final int ERR_INSUFFICIENT_LICENSE = 15002;
    /**
     * Returned for LicenseNotFoundException only.
     */
    public static final int ERR_LICENSE_NOT_FOUND = 15003;

    /**
     * Keys are class-name strings rather than Class objects, so the lookup compares names. A
     * same-named class loaded by another class loader would hit the same entry. The initializer
     * makes 144 put calls. HashMap rounds the requested capacity 144 up to a 256-slot table, and
     * with a load factor of 1 it resizes only past 256 entries, so filling it never triggers a
     * resize. The map is written only inside the static initializer, and the JVM finishes class
     * initialization before any thread can call findErrorCode. Every later access is therefore a
     * read. If the same class name were put twice, the later value would silently replace the
     * earlier one.
     */
    private static final Map<String, Integer> ERROR_CODES = new HashMap<String, Integer>(144, 1F);
    static {
        //Meeting errors
        ERROR_CODES.put(MeetingControlNotAvailableException.class.getName(), ERR_CONF_CONTROL_NOT_AVAILABLE);
        // Meeting-level exceptions reuse conference and invite codes rather than having a block of
        // their own. For example, a locked meeting yields 4010 and a missing meeting yields 3000.
        ERROR_CODES.put(MeetingLockedException.class.getName(), ERR_INVITE_CONF_LOCKED);
        ERROR_CODES.put(MeetingNotFoundException.class.getName(), ERR_MEETING_NOT_FOUND);
        ERROR_CODES.put(MeetingNotRunningException.class.getName(), ERR_MEETING_NO_CONFERENCE);
        ERROR_CODES.put(MeetingPasswordException.class.getName(), ERR_PARTICIPANT_NOT_AUTHORIZED);
        ERROR_CODES.put(MeetingOneTimePINRequiredException.class.getName(), ERR_ONE_TIME_PIN_REQUIRED);
        ERROR_CODES.put(MeetingTypeException.class.getName(), ERR_CONF_TYPE_NOT_AVAILABLE);
        // The three feature-not-available exceptions get consecutive codes 5080, 5081 and 5082,
        // while the 5083 that follows belongs to the MCU version entries.
        ERROR_CODES.put(PersonalLayoutNotAvailableException.class.getName(), ERR_PERSONAL_LAYOUT_NOT_AVAILABLE);
        ERROR_CODES.put(DragAndDropNotAvailableException.class.getName(), ERR_DRAG_AND_DROP_NOT_AVAILABLE);
        ERROR_CODES.put(LectureModeNotAvailableException.class.getName(), ERR_LECTURE_MODE_NOT_AVAILABLE);

        //Streaming exceptions
        ERROR_CODES.put(StreamingDisabledException.class.getName(), ERR_STREAMING_DISABLED);
        // The regular license overflow becomes the generic 5029, while the evaluation variant
        // registered at the end of this group gets 13003. A client can therefore still tell the
        // two apart.
        ERROR_CODES.put(StreamingLicenseExceededException.class.getName(), ERR_MAX_PARTICIPANTS_EXCEEDED);
        ERROR_CODES.put(StreamingLicenseNotFoundException.class.getName(), ERR_STREAMING_NO_LICENSE);
        ERROR_CODES.put(StreamingNotAvailableException.class.getName(), ERR_STREAMING_NOT_AVAILABLE);
        // Webcast failures are reported with the same numbers as meetings: locked is 4010 and not
        // found is 3000.
        ERROR_CODES.put(WebcastLockedException.class.getName(), ERR_INVITE_CONF_LOCKED);
        ERROR_CODES.put(WebcastNotFoundException.class.getName(), ERR_MEETING_NOT_FOUND);
        ERROR_CODES.put(StreamingNotReadyException.class.getName(), ERR_STREAMING_NOT_READY);
        ERROR_CODES.put(StreamingEvaluationLicenseExceededException.class.getName(), ERR_STREAMING_EVALUATION_LICENSE_EXCEEDED);

        //Conference errors
        ERROR_CODES.put(ConferenceAlreadyExistException.class.getName(), ERR_CONF_DUPLICATE_ID);
        // This entry and the next two all end up at 5029. The specific capacity, size and MCU
        // reason is lost in the error code.
        ERROR_CODES.put(ConferenceCapacityException.class.getName(), ERR_MAX_PARTICIPANTS_EXCEEDED);
        ERROR_CODES.put(ConferenceSizeLimitException.class.getName(), ERR_MAX_PARTICIPANTS_EXCEEDED);
        ERROR_CODES.put(MCUCapacityException.class.getName(), ERR_MAX_PARTICIPANTS_EXCEEDED);
        ERROR_CODES.put(ConferenceCascadeFailedException.class.getName(), ERR_CONF_CASCADE_FAILED);
        // A cascade that is not supported is reported with the version code 5035, not with the
        // 5031 used for a cascade that was attempted and failed.
        ERROR_CODES.put(ConferenceCascadeNotSupportedException.class.getName(), ERR_CONF_INVALID_SCOPIA_VERSION);
        ERROR_CODES.put(ConferenceControlNotAvailableException.class.getName(), ERR_CONF_CONTROL_NOT_AVAILABLE);
        // An unknown dial number is reported as a missing meeting, 3000, rather than as a missing
        // conference, 5015.
        ERROR_CODES.put(ConferenceDialNumberUnknownException.class.getName(), ERR_MEETING_NOT_FOUND);
        ERROR_CODES.put(ConferenceEncryptedException.class.getName(), ERR_INVITE_CONF_ENCRYPTED);
        ERROR_CODES.put(ConferenceLicenseExceededException.class.getName(), ERR_MAX_PARTICIPANTS_EXCEEDED);
        // ConferenceLicenseException and ConferenceLicenseExceededException map differently. The
        // first gets the license code 15002 and the second gets the capacity code 5029.
        ERROR_CODES.put(ConferenceLicenseException.class.getName(), ERR_INSUFFICIENT_LICENSE);
        ERROR_CODES.put(ConferenceLockedException.class.getName(), ERR_INVITE_CONF_LOCKED);
        ERROR_CODES.put(ConferenceNotAuthorizedException.class.getName(), ERR_MODERATOR_NOT_AUTHORIZED);
        // A missing conference gets 5015, which keeps it distinct from a missing meeting at 3000.
        ERROR_CODES.put(ConferenceNotFoundException.class.getName(), ERR_CONF_NOT_FOUND);
        ERROR_CODES.put(ConferenceNotStartedException.class.getName(), ERR_CONF_NOT_STARTED_YET);
        ERROR_CODES.put(ConferencePasswordException.class.getName(), ERR_PARTICIPANT_NOT_AUTHORIZED);
        // When no pooled server can host the conference, the result is 5013, not one of the
        // per-server codes.
        ERROR_CODES.put(ConferenceServerNotAvailableException.class.getName(), ERR_POOL_NO_SERVER_AVAILABLE);
        ERROR_CODES.put(ParticipantNotFoundException.class.getName(), ERR_PARTICIPANT_NOT_FOUND);
        ERROR_CODES.put(ScheduleConflictException.class.getName(), ERR_CONF_SCHEDULE_CONFLICT);
        ERROR_CODES.put(ConferenceTypeException.class.getName(), ERR_CONF_TYPE_NOT_AVAILABLE);
        ERROR_CODES.put(PortsLimitException.class.getName(), ERR_MAX_PARTICIPANTS_EXCEEDED);
        ERROR_CODES.put(MCUFailedCallException.class.getName(), ERR_MCU_FAILED_CALL);
        ERROR_CODES.put(MCUVersionNotSupportedException.class.getName(), ERR_MCU_VERSION_NOT_SUPPORTED);
        ERROR_CODES.put(VirtualRoomMeetingTypeInvalidException.class.getName(), ERR_VIRTUAL_ROOM_MEETING_TYPE_INVALID);
                
        // Although it sits with the conference errors, this class shares 5120 with the
        // rejected-call NoDefaultMCUServiceException.
        ERROR_CODES.put(NoDefaultMeetingTypeException.class.getName(), ERR_NO_DEFAULT_MCU_SERVICE);
        // A meeting-type mismatch is surfaced as 3000, the same code as a meeting that does not
        // exist.
        ERROR_CODES.put(MeetingTypeMismatchException.class.getName(), ERR_MEETING_NOT_FOUND);

        //Rejected calls errors
        ERROR_CODES.put(RejectedCallException.class.getName(), ERR_GK_REJECTED_CALL);
        // Because findErrorCode matches the exact runtime class, each rejected-call class in this
        // group needs its own entry. A class with no entry gets 1, not the 5100 registered for
        // RejectedCallException.
        ERROR_CODES.put(PasswordMismatchedException.class.getName(), ERR_PARTICIPANT_NOT_AUTHORIZED);
        ERROR_CODES.put(MeetingIsLockedException.class.getName(), ERR_INVITE_CONF_LOCKED);
        // The four Disallow and VirtualRoomIsDisabled entries that follow use the contiguous range
        // 5107 and 5111 to 5114, one code each.
        ERROR_CODES.put(DisallowDialInException.class.getName(), ERR_DIAL_IN_NOT_ALLOWED);
        ERROR_CODES.put(MeetingNotReadyException.class.getName(), ERR_CONF_NOT_STARTED_YET);
        ERROR_CODES.put(ExceedMaxCallLimitationException.class.getName(), ERR_MAX_CALL_LIMITATION_EXCEEDED);
        ERROR_CODES.put(DisallowInitiateMultiPointMeetingException.class.getName(), ERR_GROUP_CALLS_NOT_ALLOWED);
        ERROR_CODES.put(DisallowInitiateVirtualRoomMeetingException.class.getName(), ERR_VIRTUAL_ROOM_CALLS_NOT_ALLOWED);
        ERROR_CODES.put(VirtualRoomIsDisabledException.class.getName(), ERR_VIRTUAL_ROOM_DISABLED);
        ERROR_CODES.put(DisallowInitiateNonVirtualRoomMeetingException.class.getName(), ERR_ONLY_VIRTUAL_ROOM_CALLS_ALLOWED);

        // A dialing-number clash with another meeting is reported as a schedule conflict, 5036.
        ERROR_CODES.put(DialingNumberConflictWithOtherMeetingException.class.getName(), ERR_CONF_SCHEDULE_CONFLICT);
        ERROR_CODES.put(NoDefaultMCUServiceException.class.getName(), ERR_NO_DEFAULT_MCU_SERVICE);
        ERROR_CODES.put(MCUServiceNoAssociationException.class.getName(), ERR_MCU_SERVICE_NO_ASSOCIATION);

        // Resource exhaustion on these two is reported as capacity, 5029. The later
        // NoResourcesException and its audio and video variants report 5200 instead.
        ERROR_CODES.put(MCUNoResourceException.class.getName(), ERR_MAX_PARTICIPANTS_EXCEEDED);
        ERROR_CODES.put(MasterMVPNoResourceException.class.getName(), ERR_MAX_PARTICIPANTS_EXCEEDED);
        // Device and network-reachability failures here are told to retry, 5200. A failed meeting
        // start and an unregistered gatekeeper below ask the user to contact an administrator,
        // 5201.
        ERROR_CODES.put(MCUDeviceErrorException.class.getName(), ERR_MEETING_CANNOT_CONNECT_TRY_LATER);
        ERROR_CODES.put(NetworkCongestionException.class.getName(), ERR_NO_BANDWIDTH_AVAILABLE);
        ERROR_CODES.put(NetworkNotReachableException.class.getName(), ERR_MEETING_CANNOT_CONNECT_TRY_LATER);
        ERROR_CODES.put(MeetingStartFailedException.class.getName(), ERR_MEETING_CANNOT_CONNECT_CONTACT_ADMIN);
        ERROR_CODES.put(GkNotRegisteredException.class.getName(), ERR_MEETING_CANNOT_CONNECT_CONTACT_ADMIN);
        ERROR_CODES.put(ScheduleFailedException.class.getName(), ERR_CONF_SCHEDULE_FAILED);
        // Authorizer and gatekeeper license problems get their own codes, 5129 and 5132, instead
        // of the shared license code 15002.
        ERROR_CODES.put(AuthorizerLicenseInvalidException.class.getName(), ERR_IVIEW_LICENSE_INVALID);
        ERROR_CODES.put(NoOrganizationFoundException.class.getName(), ERR_MEETING_CANNOT_CONNECT_CONTACT_ADMIN);
        ERROR_CODES.put(RejectedByAuthorizerException.class.getName(), ERR_IVIEW_REJECTED_CALL);
        ERROR_CODES.put(GatekeeperLicenseInvalidException.class.getName(), ERR_ECS_LICENSE_INVALID);
        // A virtual room that cannot be used because of a one-time PIN is 5133. This differs from
        // the meeting-level 5055 that asks for a PIN.
        ERROR_CODES.put(OneTimePINVirtualRoomUnusableException.class.getName(), ERR_ONE_TIME_PIN_PROTECTED);
        
        // From here to the next blank line, every entry goes to either 5200 or 5201. No class in
        // this run has a code of its own.
        ERROR_CODES.put(GatekeeperCallCapFullException.class.getName(), ERR_MEETING_CANNOT_CONNECT_TRY_LATER);
        ERROR_CODES.put(InnerNetworkCongestionException.class.getName(), ERR_MEETING_CANNOT_CONNECT_TRY_LATER);
        ERROR_CODES.put(CrossNetworkCongestionException.class.getName(), ERR_MEETING_CANNOT_CONNECT_TRY_LATER);
        // NoMCUOnlineException asks for an administrator (5201), while NoMCUConnectedException two
        // lines down asks for a retry (5200).
        ERROR_CODES.put(NoMCUOnlineException.class.getName(), ERR_MEETING_CANNOT_CONNECT_CONTACT_ADMIN);
        ERROR_CODES.put(NoMCUConnectedException.class.getName(), ERR_MEETING_CANNOT_CONNECT_TRY_LATER);
        ERROR_CODES.put(MpcFailureException.class.getName(), ERR_MEETING_CANNOT_CONNECT_TRY_LATER);
        ERROR_CODES.put(RegistrationFailedException.class.getName(), ERR_MEETING_CANNOT_CONNECT_TRY_LATER);
        ERROR_CODES.put(NoResourcesException.class.getName(), ERR_MEETING_CANNOT_CONNECT_TRY_LATER);
        // The audio and video no-MP, no-resources and too-many-participants classes all land on
        // 5200, so none of them reaches 5029.
        ERROR_CODES.put(AudioNoMPException.class.getName(), ERR_MEETING_CANNOT_CONNECT_TRY_LATER);
        ERROR_CODES.put(VideoNoMPException.class.getName(), ERR_MEETING_CANNOT_CONNECT_TRY_LATER);
        ERROR_CODES.put(AudioNoResourcesException.class.getName(), ERR_MEETING_CANNOT_CONNECT_TRY_LATER);
        ERROR_CODES.put(VideoNoResourcesException.class.getName(), ERR_MEETING_CANNOT_CONNECT_TRY_LATER);
        ERROR_CODES.put(AudioTooManyParticipantsException.class.getName(), ERR_MEETING_CANNOT_CONNECT_TRY_LATER);
        ERROR_CODES.put(VideoTooManyParticipantsException.class.getName(), ERR_MEETING_CANNOT_CONNECT_TRY_LATER);
        // Synchronization, template, password and MCU-credential problems in this run all map to
        // 5201.
        ERROR_CODES.put(ServiceNotSynchronizedException.class.getName(), ERR_MEETING_CANNOT_CONNECT_CONTACT_ADMIN);
        ERROR_CODES.put(NoMatchingTemplateException.class.getName(), ERR_MEETING_CANNOT_CONNECT_CONTACT_ADMIN);
        ERROR_CODES.put(NoPasswordException.class.getName(), ERR_MEETING_CANNOT_CONNECT_CONTACT_ADMIN);
        ERROR_CODES.put(InvalidMCUCredentialsException.class.getName(), ERR_MEETING_CANNOT_CONNECT_CONTACT_ADMIN);

        // The mobile user and mobile guest license overflows get separate codes, 5152 and 5153.
        ERROR_CODES.put(MobileUserLicenseExceededException.class.getName(), ERR_MOBILE_LICENSE_EXCEEDED);
        ERROR_CODES.put(MobileGuestLicenseExceededException.class.getName(), ERR_MOBILE_GUESTS_EXCEEDED);
        // A mobile host on a classic setup is reported with the MCU version code 5083.
        ERROR_CODES.put(MobileHostOnClassicException.class.getName(), ERR_MCU_VERSION_NOT_SUPPORTED);

        //Server errors
        ERROR_CODES.put(AccessDeniedException.class.getName(), ERR_SERVER_ACCESS_DENIED);
        // Each server exception maps to its own code, except LicenseException, which uses the
        // shared 15002.
        ERROR_CODES.put(CommandFailureException.class.getName(), ERR_SERVER_COMMAND_FAILURE);
        ERROR_CODES.put(ConnectionException.class.getName(), ERR_SERVER_NO_CONNECTION);
        // This is the servers-package LicenseException that is imported at the top. The
        // license-package class with the same simple name is registered separately near the end.
        ERROR_CODES.put(LicenseException.class.getName(), ERR_INSUFFICIENT_LICENSE);
        // An unreachable server machine gives 5002, while a reachable server that is not running
        // gives 5004 on the next line.
        ERROR_CODES.put(ServerNotReachableException.class.getName(), ERR_SERVER_MACHINE_UNAVAILABLE);
        ERROR_CODES.put(ServerNotRunningException.class.getName(), ERR_SERVER_NOT_RUNNING);
        ERROR_CODES.put(ServerPasswordException.class.getName(), ERR_SERVER_INVALID_PASSWORD);
        ERROR_CODES.put(ServerVersionException.class.getName(), ERR_SERVER_INCOMPATIBLE_VERSION);
        // A TLS failure is reported as 5030.
        ERROR_CODES.put(TLSException.class.getName(), ERR_SERVER_SSL_FAILURE);
        // A missing pool server is 5007, which differs from the 5013 reported when no pool server
        // is available.
        ERROR_CODES.put(ServerNotFoundException.class.getName(), ERR_POOL_SERVER_NOT_FOUND);

        //recording errors
        ERROR_CODES.put(com.calmelio.ctm.recording.errors.CategoryAlreadyExistsException.class.getName(),
                        ERR_RECORDING_DUPLICATE_CATEGORY);
        // These first two recording keys are written with full package names even though the same
        // classes are imported. getName returns the identical string either way, so the form does
        // not change the key.
        ERROR_CODES.put(com.calmelio.ctm.recording.errors.CategoryNotFoundException.class.getName(),
                        ERR_RECORDING_CATEGORY_NOT_FOUND);
        ERROR_CODES.put(DeleteRecordedMeetingFailedException.class.getName(),
                        ERR_RECORDING_CANNOT_BE_DELETED);
        // These two recording exceptions reuse meeting codes: an invalid conference ID becomes
        // 3000 and a bad conference password becomes 3005.
        ERROR_CODES.put(InvalidConferenceIDException.class.getName(), ERR_MEETING_NOT_FOUND);
        ERROR_CODES.put(InvalidConferencePasswordException.class.getName(), ERR_PARTICIPANT_NOT_AUTHORIZED);
        // A locked conference during recording gets the recording-specific 13517, not the 4010
        // used for other lock errors.
        ERROR_CODES.put(LockedConferenceException.class.getName(), ERR_RECORDING_CONF_LOCKED);
        ERROR_CODES.put(MaxDiskSpaceReachedException.class.getName(), ERR_RECORDING_STORAGE_CAPACITY_LIMIT_REACHED);
        ERROR_CODES.put(NoConferencePortsAvailableException.class.getName(), ERR_RECORDING_NO_PORTS);
        ERROR_CODES.put(NotEnoughDiskSpaceException.class.getName(), ERR_RECORDING_NOT_ENOUGH_DISK_SPACE);
        // With exact-class lookup, 13505 is returned only when the thrown class is
        // RecordedMeetingException itself. The not-found case on the next line has its own 13501.
        ERROR_CODES.put(RecordedMeetingException.class.getName(), ERR_RECORDING_FAILED);
        ERROR_CODES.put(RecordedMeetingNotFoundException.class.getName(), ERR_RECORDING_NOT_FOUND);
        ERROR_CODES.put(RecorderLicenseMissingException.class.getName(), ERR_RECORDING_NO_LICENSE);
        ERROR_CODES.put(RecorderNotAvailableException.class.getName(), ERR_RECORDING_NOT_AVAILABLE);
        ERROR_CODES.put(RecordingAlreadyInProgressException.class.getName(),
                        ERR_RECORDING_IN_PROGRESS);
        ERROR_CODES.put(RecordingDisabledException.class.getName(), ERR_RECORDING_DISABLED);
        ERROR_CODES.put(RecordingLimitExceededException.class.getName(),
                        ERR_MAX_RECORDINGS_EXCEEDED);
        ERROR_CODES.put(RecordingNotCompletedException.class.getName(),
                        ERR_RECORDING_NOT_COMPLETED);
        // The slider session exception comes from a sub-package of recording, and its code 13550
        // sits just above the recording block.
        ERROR_CODES.put(SliderSessionNotFoundException.class.getName(),
                        ERR_SLIDER_INVALID_SESSION_ID);
        // 13516 is the last recording code assigned in this group. Any new recording exception
        // needs its own put here, or it will fall back to 1.
        ERROR_CODES.put(RecorderNotConfiguredException.class.getName(), ERR_RECORDING_NOT_CONFIGURED);

        //Web Sharing errors
        ERROR_CODES.put(WebSharingSessionNotFoundException.class.getName(), ERR_WEB_SHARING_SESSION_NOT_FOUND);
        // A session already in progress (13901) and a concurrent update (13902) are kept distinct
        // from a missing session (13900).
        ERROR_CODES.put(WebSharingSessionInProgressException.class.getName(), ERR_WEB_SHARING_SESSION_IN_PROGRESS);
        ERROR_CODES.put(WebSharingSessionConcurrentUpdateException.class.getName(), ERR_WEB_SHARING_SESSION_CONCURRENT_UPDATE);

        //httpapi core library errors
        ERROR_CODES.put(InternalServerErrorException.class.getName(), INTERNAL_SERVER_ERROR);
        ERROR_CODES.put(InvalidParameterException.class.getName(), INVALID_PARAMETER_ERROR);
        ERROR_CODES.put(MissingParameterException.class.getName(), MISSING_PARAMETER_ERROR);
        ERROR_CODES.put(RestartRequiredException.class.getName(), RESTART_REQUIRED_ERROR);
        // Configuration problems get 907, outside the 1 to 4 range of the other core errors.
        ERROR_CODES.put(ConfigurationException.class.getName(), CONFIGURATION_ERROR);

        ERROR_CODES.put(SessionTimeoutException.class.getName(), SESSION_TIMEOUT_ERROR);
        // Not authenticated (1060) and not authorized (1070) are separate, and both are separate
        // from the failed-login 1080.
        ERROR_CODES.put(NotAuthenticatedException.class.getName(), NOT_AUTHENTICATED_ERROR);
        ERROR_CODES.put(NotAuthorizedException.class.getName(), NOT_AUTHORIZED_ERROR);
        ERROR_CODES.put(LoginFailedException.class.getName(), LOGIN_FAILED_ERROR);
        // A locked account is reported with the constant named for disabled accounts, 1098.
        ERROR_CODES.put(AccountLockedException.class.getName(), ACCOUNT_DISABLED_ERROR);
        ERROR_CODES.put(AccountNotLicensedException.class.getName(), ACCOUNT_NOT_LICENSED_ERROR);

        //javax.security.auth errors
        ERROR_CODES.put(AccountNotFoundException.class.getName(), LOGIN_FAILED_ERROR);
        ERROR_CODES.put(FailedLoginException.class.getName(), LOGIN_FAILED_ERROR);
        
        // Directory errors fill 1102 to 1104. The organization entries that follow fill 1100 and
        // 1101.
        ERROR_CODES.put(SynchronizationInProgressException.class.getName(), ERR_DIRECTORY_SYNCHRONIZATION_IN_PROGRESS);
        ERROR_CODES.put(TerminalNotFoundException.class.getName(), ERR_TERMINAL_NOT_FOUND);
        ERROR_CODES.put(UserNotFoundException.class.getName(), ERR_USER_NOT_FOUND);
        
        ERROR_CODES.put(OrganizationRequiredException.class.getName(), ERR_ORGANIZATION_REQUIRED);
        ERROR_CODES.put(OrganizationNotFoundException.class.getName(), ERR_ORGANIZATION_NOT_FOUND);
        
        // The only entry for 5050. Its exception class is referenced without an import, like the
        // core exceptions above.
        ERROR_CODES.put(VirtualRoomNotSpecifiedException.class.getName(), ERR_VIRTUAL_ROOM_NOT_SPECIFIED);
        
        // This class must be written with its full name because the simple name LicenseException
        // already refers to the imported servers class. Both entries end up at 15002.
        ERROR_CODES.put(com.calmelio.ctm.license.errors.LicenseException.class.getName(), ERR_INSUFFICIENT_LICENSE);

        // A missing license is 15003, kept apart from the insufficient-license 15002.
        ERROR_CODES.put(LicenseNotFoundException.class.getName(), ERR_LICENSE_NOT_FOUND);
    }

    /**
     * Looks up the exact runtime class name of the throwable. Superclasses, interfaces and
     * getCause() are not consulted, so a wrapper exception whose cause is mapped still yields 1
     * unless the wrapper's own class has an entry. For example, a ConferenceNotFoundException
     * gives 5015, while an IllegalStateException gives 1. A null argument throws
     * NullPointerException from getClass.
     */
    public static final int findErrorCode(final Throwable error) {
        // The lookup uses getName, so the key must match the string put in the initializer. For a
        // nested exception class, that string includes the '$' separator.
        Integer iErrorCode = ERROR_CODES.get(error.getClass().getName());
        // A null from the map means no entry matched, so the method falls back to 1. Otherwise the
        // Integer is unboxed to the int result.
        return (null != iErrorCode) ? iErrorCode : INTERNAL_SERVER_ERROR;
    }

    /**
     * The constructor is private and no method creates an instance, so the class serves only as a
     * holder for static constants and the lookup.
     */
    private ErrorCodeMap(){}

}
