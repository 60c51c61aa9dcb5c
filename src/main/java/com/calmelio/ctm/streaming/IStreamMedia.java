/*
 * Read-only description of one meeting's stream: destination address, per-medium ports, codecs and
 * stream URLs, source address, video format parameters, multicast TTL and call rate.
 */
package com.calmelio.ctm.streaming;

public interface IStreamMedia {
    String getAddress();
    String getMeetingID();
    int getAudioPort();
    int getVideoPort();
    int getDataPort();
    String getAudioCodec();
    String getVideoCodec();
    String getDataCodec();
    String getAudioStreamURL();
    String getVideoStreamURL();
    String getDataStreamURL();
    String getSourceAddress();
    String getVideoStreamFormatParameters();
    int getMulticastTTL();
    int getCallRate();
}
