/*
 * Describes one meeting invitee, a terminal or a user as Type says, with per-kind details and an
 * external flag.
 */
package com.calmelio.ctm.schedule;

public interface MeetingInvitee {
    interface TerminalDetails {
        String getName();
        boolean isDialIn();
        boolean isHost();
    }
    String getID();
    /**
     * MeetingInviteeInfo returns null here unless the type is Terminal, and from getUserDetails
     * unless it is User.
     */
    TerminalDetails getTerminalDetails();
    enum Type {Terminal, User}
    Type getInviteeType();
    UserDetails getUserDetails();
    boolean isExternal();
    interface UserDetails {
        String getFirstName();
        boolean isController();
        String getLastName();
        boolean isOrganizer();
        boolean isOwner();
    }
}
