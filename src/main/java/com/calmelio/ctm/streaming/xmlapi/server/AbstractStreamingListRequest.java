/*
 * Parses the shared MeetingID_List body used by several list requests into an array of meeting
 * IDs. Top-level elements go to the base request, which reads RequestID. MeetingID children are
 * appended one at a time, and endElement turns a present but empty list into a zero-length array.
 */
package com.calmelio.ctm.streaming.xmlapi.server;

import java.util.LinkedList;
import java.util.logging.Logger;

abstract class AbstractStreamingListRequest extends AbstractStreamingRequest {

    /**
     * Returns null when the message had no MeetingID_List at all, and an empty array when the list
     * was present but held no MeetingID.
     */
    public String[] getMeetingIDList() {
        return m_MeetingIDList;
    }

    public void endElement(String name, LinkedList<String> parents) {
        // Runs when the top-level list closes. If no MeetingID was seen, this replaces null with
        // an empty array so callers can tell "empty list" from "no list".
        if (parents.isEmpty() && name.equals("MeetingID_List")) {
            if (null == m_MeetingIDList) {
                m_MeetingIDList = new String[0];
            }
        }
    }

    @Override
    public void processElement(String name, String value, LinkedList<String> parents) {
        if (parents.isEmpty()) {
            super.processElement(name, value, parents);
        } else {
            String parent = parents.getLast();
            if (parent.equals("MeetingID_List")) {
                if (name.equals("MeetingID")) {
                    if (null == m_MeetingIDList) {
                        m_MeetingIDList = new String[] { value };
                    } else {
                        // The array grows by exactly one slot per ID, copying the old entries
                        // first. For example, with 2 IDs stored a third call allocates length 3,
                        // copies 2 and puts the new value at index 2.
                        String[] tmp = new String[m_MeetingIDList.length + 1];
                        System.arraycopy(m_MeetingIDList, 0, tmp, 0, m_MeetingIDList.length);
                        tmp[m_MeetingIDList.length] = value;
                        m_MeetingIDList = tmp;
                    }
                } else {
                    Logger.getLogger(getClass().getPackage().getName()).warning("Unknown " + getMessageName() + " element: " + parent);
                }
            } else {
                // Elements nested anywhere other than directly under MeetingID_List are logged and
                // ignored.
                Logger.getLogger(getClass().getPackage().getName()).warning("Unknown " + getMessageName() + " element: " + parent);
            }
        }
    }

    private String[] m_MeetingIDList;
}
