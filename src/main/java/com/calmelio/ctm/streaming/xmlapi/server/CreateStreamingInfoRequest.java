/*
 * Parses a request carrying a MeetingInfo_List of MeetingInfo entries into stream media objects.
 * startElement creates a fresh entry when a MeetingInfo opens, and processElement fills its fields
 * from child values. endElement appends the finished entry to the array and clears the current
 * one. Top-level elements such as RequestID go to the base request.
 */
package com.calmelio.ctm.streaming.xmlapi.server;

import com.calmelio.ctm.streaming.IStreamMedia;
import com.calmelio.ctm.streaming.StreamMedia;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * A class that implements the <b>Create_StreamingInfo_Request</b> message
 */
public class CreateStreamingInfoRequest extends AbstractStreamingRequest {

    /**
     * Returns null if no MeetingInfo_List appeared, and an empty array if it appeared with no
     * MeetingInfo entries.
     */
    public IStreamMedia[] getStreamingInfoList() {
        return m_StreamInfoList;
    }

    public void endElement(String name, LinkedList<String> parents) {
        if (parents.isEmpty()) {
            if (name.equals("MeetingInfo_List")) {
                if (null == m_StreamInfoList) {
                    m_StreamInfoList = new IStreamMedia[0];
                }
            }
        } else if (parents.getLast().equals("MeetingInfo_List")) {
            // When a MeetingInfo closes, the entry built since its start is appended, growing the
            // array by one. For example, 1 stored entry becomes an array of length 2.
            if (name.equals("MeetingInfo")) {
                if (null == m_StreamInfoList) {
                    m_StreamInfoList = new IStreamMedia[] { m_StreamInfo };
                } else {
                    IStreamMedia[] tmp = new IStreamMedia[m_StreamInfoList.length + 1];
                    System.arraycopy(m_StreamInfoList, 0, tmp, 0, m_StreamInfoList.length);
                    tmp[m_StreamInfoList.length] = m_StreamInfo;
                    m_StreamInfoList = tmp;
                }
                // Clearing the current entry means a MeetingInfo child arriving outside a started
                // MeetingInfo hits a null entry instead of changing one already stored.
                m_StreamInfo = null;
            }
        }
    }

    @Override
    public void processElement(String name, String value, LinkedList<String> parents) {
        if (parents.isEmpty()) {
            super.processElement(name, value, parents);
        } else {
            String parent = parents.getLast();
            // Values reported directly under MeetingInfo_List, such as the MeetingInfo element
            // itself, are skipped silently.
            if (!parent.equals("MeetingInfo_List")) {
                if (parent.equals("MeetingInfo")) {
                    if (name.equals("MeetingID")) {
                        // The current entry exists only because startElement created it when the
                        // enclosing MeetingInfo opened, so that callback must come before the
                        // children's values.
                        m_StreamInfo.setMeetingID(value);
                    } else if (name.equals("Address")) {
                        m_StreamInfo.setAddress(value);
                    } else if (name.equals("AudioCodec")) {
                        m_StreamInfo.setAudioCodec(value);
                    } else if (name.equals("DataCodec")) {
                        m_StreamInfo.setDataCodec(value);
                    } else if (name.equals("VideoCodec")) {
                        m_StreamInfo.setVideoCodec(value);
                    } else if (name.equals("VideoStreamFormatParameters")) {
                        m_StreamInfo.setVideoStreamFormatParameters(value);
                    } else if (name.equals("RTPSourceAddress")) {
                        m_StreamInfo.setSourceAddress(value);
                    } else if (name.equals("TTL")) {
                        // TTL is the only numeric field read here; URL and port elements are not
                        // among the recognised names and fall into the warning branch.
                        m_StreamInfo.setMulticastTTL(XMLAPIHelper.parseIntValue(value));
                    } else {
                        Logger.getLogger(getClass().getPackage().getName()).warning("Unknown " + getMessageName() + " element: " + parent);
                    }
                } else {
                    // Values nested deeper than MeetingInfo, or under any other parent, are logged
                    // and dropped.
                    Logger.getLogger(getClass().getPackage().getName()).warning("Unknown " + getMessageName() + " element: " + parent);
                }
            }
        }
    }

    /**
     * A new entry is created only for a MeetingInfo directly inside MeetingInfo_List; MeetingInfo
     * elements anywhere else start nothing.
     */
    public void startElement(String name, LinkedList<String> parents) {
        if ((!parents.isEmpty()) && parents.getLast().equals("MeetingInfo_List") && name.equals("MeetingInfo")) {
            m_StreamInfo = new StreamMedia();
        }
    }

    /**
     * Entry currently being filled, non-null only between a MeetingInfo start and its end.
     */
    private StreamMedia m_StreamInfo;
    private IStreamMedia[] m_StreamInfoList;
}
