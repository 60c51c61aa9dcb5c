/*
 * Person extended with login data, contact numbers, role, recording policy, permission flags, and
 * an owned terminal, address book, alternative login IDs and virtual rooms. Collections are
 * returned as arrays; DirectoryUser returns copies, and returns empty arrays in place of null.
 */
package com.calmelio.ctm.directory;

public interface User extends Person {

    public AccountStatus getAccountStatus();

    public AddressBookItem[] getAddressBook();

    public String[] getAllowedMeetingTypeIDs();

    public boolean getAllowLogin();

    public boolean getAllowMobileLogin();

    public DirectoryAttribute[] getAlternativeLoginIDs();

    public String getDirectoryID();

    public String getDN();

    public long getLastModified();

    public String getLoginName();

    public String getMaxBandwidth();

    public String getMobilePhone();

    public String getOfficePhone();

    public RecordingPolicy getRecordingPolicy();

    public UserRole getRole();

    public String getSIPURI();

    public Terminal getTerminal();

    public String getTimeZone();

    public VirtualRoom[] getVirtualRooms();

    public String getXMPPUserName();

    public boolean getAllowBasicSchedule();

    public boolean getAllowAdvancedSchedule();

    public boolean getAllowStreamMeeting();

    public boolean getAllowAccessAdminPortal();

    public boolean getAllowWriteInAdminPortal();

    public boolean getAllowViewAllMeetingsInUserPortal();

    public boolean getAllowUseOthersVirtualRoom();

    /**
     * A boolean stored alongside getRole(); the two are separate values.
     */
    public boolean getSystemAdmin();

}
