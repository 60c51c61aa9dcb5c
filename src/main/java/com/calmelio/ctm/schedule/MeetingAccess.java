/*
 * Read-only contract exposing three string arrays: desktop links, IP-terminal numbers and phone
 * numbers.
 */
package com.calmelio.ctm.schedule;

public interface MeetingAccess {
    String[] getDesktopAccessLinks();
    String[] getIPTerminalAccessNumbers();
    String[] getPhoneAccessNumbers();
}
