/*
 * Collects stream media descriptions in insertion order and writes them as a StreamingInfo_List
 * body. Each entry becomes one StreamingInfo element. A child element is written only when the
 * matching getter returns something usable: non-null for strings, greater than zero for numbers.
 * The base response class writes RequestID and ReturnValue before this list.
 */
package com.calmelio.ctm.streaming.xmlapi.server;

import com.calmelio.ctm.streaming.IStreamMedia;
import com.calmelio.ctm.util.XmlBuilder;

import java.util.LinkedList;

abstract class AbstractStreamingInfoListResponse extends AbstractStreamingResponse {

    public AbstractStreamingInfoListResponse() {
        m_StreamingInfoList = new LinkedList<IStreamMedia>();
    }

    public void addStreamingInfo(IStreamMedia streamInfo) {
        m_StreamingInfoList.addLast(streamInfo);
    }

    @Override
    protected void addMessageBody(XmlBuilder xml) {
        xml.openNode("StreamingInfo_List");

        // Children are written in a fixed order: meeting, address, then the audio, video and data
        // groups (URL, port, codec), then source address and TTL. A reader expecting this order
        // depends on it being kept.
        for (IStreamMedia streamInfo : m_StreamingInfoList) {
            xml.openNode("StreamingInfo");

            String sValue = streamInfo.getMeetingID();
            if (null != sValue) {
                xml.writeNode("MeetingID", sValue);
            }

            sValue = streamInfo.getAddress();
            if (null != sValue) {
                xml.writeNode("Address", sValue);
            }

            sValue = streamInfo.getAudioStreamURL();
            if (null != sValue) {
                xml.writeNode("AudioURL", sValue);
            }

            int iValue = streamInfo.getAudioPort();
            // A port of 0 or any negative value is treated as "not set" and the AudioPort element
            // is left out. For example, getAudioPort returning 0 writes nothing, while 5004 writes
            // AudioPort with 5004.
            if (iValue > 0) {
                xml.writeNode("AudioPort", iValue);
            }

            sValue = streamInfo.getAudioCodec();
            if (null != sValue) {
                xml.writeNode("AudioCodec", sValue);
            }

            sValue = streamInfo.getVideoStreamURL();
            if (null != sValue) {
                xml.writeNode("VideoURL", sValue);
            }

            iValue = streamInfo.getVideoPort();
            if (iValue > 0) {
                xml.writeNode("VideoPort", iValue);
            }

            sValue = streamInfo.getVideoCodec();
            if (null != sValue) {
                xml.writeNode("VideoCodec", sValue);
            }

            // VideoStreamFormatParameters sits between VideoCodec and the data group, so it
            // belongs to the video fields.
            sValue = streamInfo.getVideoStreamFormatParameters();
            if (null != sValue) {
                xml.writeNode("VideoStreamFormatParameters", sValue);
            }

            sValue = streamInfo.getDataStreamURL();
            if (null != sValue) {
                xml.writeNode("DataURL", sValue);
            }

            iValue = streamInfo.getDataPort();
            if (iValue > 0) {
                xml.writeNode("DataPort", iValue);
            }

            sValue = streamInfo.getDataCodec();
            if (null != sValue) {
                xml.writeNode("DataCodec", sValue);
            }

            sValue = streamInfo.getSourceAddress();
            if (null != sValue) {
                // The element name differs from the getter: the source address goes out as
                // RTPSourceAddress.
                xml.writeNode("RTPSourceAddress", sValue);
            }

            iValue = streamInfo.getMulticastTTL();
            // A TTL of 0 or below is omitted, so a zero TTL can't be sent through this body.
            if (iValue > 0) {
                xml.writeNode("TTL", iValue);
            }

            xml.closeNode("StreamingInfo");
        }

        xml.closeNode("StreamingInfo_List");
    }

    private LinkedList<IStreamMedia> m_StreamingInfoList;
}
