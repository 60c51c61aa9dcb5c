/*
 * Mutable User implementation that holds one user's directory record. That record covers login and
 * contact data, role, recording policy and permission flags, plus the user's terminal, address
 * book, alternative login IDs, meeting type IDs and virtual rooms. It is filled either field by
 * field through the setters or in one step by the copy constructor from another User. The four
 * array getters return clones and never null. The array setters store the caller's array as given,
 * so it stays shared with the caller until it is replaced.
 */
package com.calmelio.ctm.directory.impl;

import com.calmelio.ctm.directory.AccountStatus;
import com.calmelio.ctm.directory.AddressBookItem;
import com.calmelio.ctm.directory.DirectoryAttribute;
import com.calmelio.ctm.directory.RecordingPolicy;
import com.calmelio.ctm.directory.Terminal;
import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.directory.UserRole;
import com.calmelio.ctm.directory.VirtualRoom;

/**
 * Name and e-mail getters required by Person are not declared here, so they come from
 * GenericPerson.
 */
public class DirectoryUser extends GenericPerson implements User {

    private static final long serialVersionUID = 6743190850101244924L;

    /**
     * New instances start ENABLED while other fields start null, false or zero. The copy
     * constructor overwrites it with whatever the source reports, including null.
     */
    private AccountStatus accountStatus = AccountStatus.ENABLED;

    /**
     * Backs getAllowLogin and setAllowLogin; the field and accessor names differ.
     */
    private boolean loginAllowed;

    /**
     * Backs getAllowMobileLogin and setAllowMobileLogin.
     */
    private boolean mobileLoginAllowed;

    /**
     * Zero until set or copied from a source user.
     */
    private long lastModified;

    private String directoryID;

    private String dn;

    private String loginName;

    private String maxBandwidth;

    private String mobilePhone;

    private String officePhone;

    private String sipURI;

    private String timeZone;

    private String xmppUserName;

    private RecordingPolicy recordingPolicy;

    private UserRole role;

    private Terminal terminal;

    /**
     * May be null internally; getAddressBook turns null into an empty array.
     */
    private AddressBookItem[] addressBook;

    private DirectoryAttribute[] alternativeLoginIDs;

    /**
     * Backs getAllowedMeetingTypeIDs; null is reported as an empty array.
     */
    private String[] meetingTypeIDs;

    private VirtualRoom[] virtualRooms;

    /**
     * Permission flags, each false until set or copied from a source user.
     */
    private boolean allowBasicSchedule;

    private boolean allowAdvancedSchedule;

    private boolean allowStreamMeeting;

    private boolean allowAccessAdminPortal;

    private boolean allowWriteInAdminPortal;

    private boolean allowViewAllMeetingsInUserPortal;

    private boolean allowUseOthersVirtualRoom;

    private boolean systemAdmin;

    /**
     * All fields keep their defaults except accountStatus, which is ENABLED.
     */
    public DirectoryUser() {
        super();
    }

    /**
     * Reads every User getter once and stores each result. The array fields receive whatever the
     * source's array getters return. With a DirectoryUser source those are fresh clones or empty
     * arrays, so no array object is shared. The elements themselves, and the terminal, are still
     * shared references.
     */
    public DirectoryUser(User user) {
        super(user);
        // A null status from the source replaces the ENABLED default.
        accountStatus = user.getAccountStatus();
        addressBook = user.getAddressBook();
        directoryID = user.getDirectoryID();
        dn = user.getDN();
        lastModified = user.getLastModified();
        loginAllowed = user.getAllowLogin();
        mobileLoginAllowed = user.getAllowMobileLogin();
        loginName = user.getLoginName();
        alternativeLoginIDs = user.getAlternativeLoginIDs();
        maxBandwidth = user.getMaxBandwidth();
        meetingTypeIDs = user.getAllowedMeetingTypeIDs();
        mobilePhone = user.getMobilePhone();
        officePhone = user.getOfficePhone();
        sipURI = user.getSIPURI();
        recordingPolicy = user.getRecordingPolicy();
        role = user.getRole();
        terminal = user.getTerminal();
        timeZone = user.getTimeZone();
        virtualRooms = user.getVirtualRooms();
        xmppUserName = user.getXMPPUserName();

        // The eight permission flags are copied one to one.
        allowBasicSchedule = user.getAllowBasicSchedule();
        allowAdvancedSchedule = user.getAllowAdvancedSchedule();
        allowStreamMeeting = user.getAllowStreamMeeting();
        allowAccessAdminPortal = user.getAllowAccessAdminPortal();
        allowWriteInAdminPortal = user.getAllowWriteInAdminPortal();
        allowViewAllMeetingsInUserPortal = user.getAllowViewAllMeetingsInUserPortal();
        allowUseOthersVirtualRoom = user.getAllowUseOthersVirtualRoom();
        systemAdmin = user.getSystemAdmin();
    }

    public AccountStatus getAccountStatus() {
        return accountStatus;
    }

    /**
     * Returns a shallow clone, so callers may overwrite or reorder slots without changing this
     * user, but the AddressBookItem objects are shared. Null becomes a new empty array; for
     * example, a user never given an address book yields length 0.
     */
    public AddressBookItem[] getAddressBook() {
        return (null != addressBook ? addressBook.clone() : new AddressBookItem[0]);
    }

    public boolean getAllowLogin() {
        return loginAllowed;
    }

    public boolean getAllowMobileLogin() {
        return mobileLoginAllowed;
    }

    public DirectoryAttribute[] getAlternativeLoginIDs() {
        // Same clone-or-empty rule as getAddressBook.
        return (null != alternativeLoginIDs ? alternativeLoginIDs.clone() : new DirectoryAttribute[0]);
    }

    public String getDirectoryID() {
        return directoryID;
    }

    public String getDN() {
        return dn;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getMaxBandwidth() {
        return maxBandwidth;
    }

    public String[] getAllowedMeetingTypeIDs() {
        // Same clone-or-empty rule; for example, a null field yields a new String[0].
        return (null != meetingTypeIDs ? meetingTypeIDs.clone() : new String[0]);
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public String getSIPURI() {
        return sipURI;
    }

    public RecordingPolicy getRecordingPolicy() {
        return recordingPolicy;
    }

    public UserRole getRole() {
        return role;
    }

    public Terminal getTerminal() {
        return terminal;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public VirtualRoom[] getVirtualRooms() {
        // Same clone-or-empty rule as the other array getters.
        return (null != virtualRooms ? virtualRooms.clone() : new VirtualRoom[0]);
    }

    public String getXMPPUserName() {
        return xmppUserName;
    }

    public boolean getAllowBasicSchedule() {
        return allowBasicSchedule;
    }

    public boolean getAllowAdvancedSchedule() {
        return allowAdvancedSchedule;
    }

    public boolean getAllowStreamMeeting() {
        return allowStreamMeeting;
    }

    public boolean getAllowAccessAdminPortal() {
        return allowAccessAdminPortal;
    }

    public boolean getAllowWriteInAdminPortal() {
        return allowWriteInAdminPortal;
    }

    public boolean getAllowViewAllMeetingsInUserPortal() {
        return allowViewAllMeetingsInUserPortal;
    }

    public boolean getAllowUseOthersVirtualRoom() {
        return allowUseOthersVirtualRoom;
    }

    public boolean getSystemAdmin() {
        return systemAdmin;
    }

    /**
     * Accepts null; getAccountStatus then returns null instead of ENABLED.
     */
    public void setAccountStatus(AccountStatus accountStatus) {
        this.accountStatus = accountStatus;
    }

    /**
     * Stores the array without copying, so later writes by the caller to that array show up in the
     * clones that getAddressBook returns. Passing null makes getAddressBook return an empty array.
     */
    public void setAddressBook(AddressBookItem[] addressBook) {
        this.addressBook = addressBook;
    }

    /**
     * Stored without copying; null is reported as an empty array.
     */
    public void setAllowedMeetingTypeIDs(String[] meetingTypeIDs) {
        this.meetingTypeIDs = meetingTypeIDs;
    }

    public void setAllowLogin(boolean isAllowed) {
        this.loginAllowed = isAllowed;
    }

    public void setAllowMobileLogin(boolean isAllowed) {
        this.mobileLoginAllowed = isAllowed;
    }

    /**
     * Stored without copying; null is reported as an empty array.
     */
    public void setAlternativeLoginIDs(DirectoryAttribute[] alternativeLoginIDs) {
        this.alternativeLoginIDs = alternativeLoginIDs;
    }

    public void setDirectoryID(String directoryID) {
        this.directoryID = directoryID;
    }

    public void setDN(String dn) {
        this.dn = dn;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setMaxBandwidth(String maxBandwidth) {
        this.maxBandwidth = maxBandwidth;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public void setSIPURI(String sipURI) {
        this.sipURI = sipURI;
    }

    public void setRecordingPolicy(RecordingPolicy recordingPolicy) {
        this.recordingPolicy = recordingPolicy;
    }

    /**
     * Role is held apart from the systemAdmin flag, and neither setter updates the other.
     */
    public void setRole(UserRole role) {
        this.role = role;
    }

    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Stored without copying; null is reported as an empty array.
     */
    public void setVirtualRooms(VirtualRoom[] virtualRooms) {
        this.virtualRooms = virtualRooms;
    }

    public void setXMPPUserName(String xmppUserName) {
        this.xmppUserName = xmppUserName;
    }

    public void setAllowBasicSchedule(boolean isAllowed) {
        this.allowBasicSchedule = isAllowed;
    }

    public void setAllowAdvancedSchedule(boolean isAllowed) {
        this.allowAdvancedSchedule = isAllowed;
    }

    public void setAllowStreamMeeting(boolean isAllowed) {
        this.allowStreamMeeting = isAllowed;
    }

    public void setAllowAccessAdminPortal(boolean isAllowed) {
        this.allowAccessAdminPortal = isAllowed;
    }

    public void setAllowWriteInAdminPortal(boolean isAllowed) {
        this.allowWriteInAdminPortal = isAllowed;
    }

    public void setAllowViewAllMeetingsInUserPortal(boolean isAllowed) {
        this.allowViewAllMeetingsInUserPortal = isAllowed;
    }

    public void setAllowUseOthersVirtualRoom(boolean isAllowed) {
        this.allowUseOthersVirtualRoom = isAllowed;
    }

    /**
     * Stored separately from role, so the flag and the role can disagree.
     */
    public void setSystemAdmin(boolean isSystemAdmin) {
        this.systemAdmin = isSystemAdmin;
    }

}
