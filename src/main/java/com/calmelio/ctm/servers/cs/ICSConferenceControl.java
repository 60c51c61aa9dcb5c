/*
 * Declares the conference-level operations a Conference Server control offers on top of
 * IConferenceControl: keyframe requests, media streaming, gateway mode, chat, client codecs, mute,
 * client messages and participant counts. Most calls address a conference by its integer id and a
 * client by a cuid string, and every method declares ConferenceException. ICSControl extends this
 * interface, so callers reach these operations through the control object that ConferenceServer
 * gets from getServerControl.
 */
package com.calmelio.ctm.servers.cs;

import com.calmelio.ctm.conference.IConferenceControl;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.streaming.IStreamMedia;

import java.util.Map;

public interface ICSConferenceControl extends IConferenceControl
{
	void requestKeyframe(int confId, boolean video, String cuid) throws ConferenceException;
	
    void startStreaming(int confId, IStreamMedia media, String cuid) throws ConferenceException;
    
    /** Request Conference Server to stop streaming media of a specified types by a given client */
    void stopStreaming(int confId, IStreamMedia media, String cuid) throws ConferenceException;

    String getSDPFormatParameters(String sdp) throws ConferenceException;
    
    Map<String,String> getCustomData(int confId) throws ConferenceException;
    
    /**
     * Every gateway setting, ports and bit rates included, is passed as a string; usage is the
     * only array and the audio and video switches are the only booleans.
     */
    void activateGatewayMode(int confId, String hostname, String port, 
                             String startBitRate, String maxBitRate,
                             String name, String[] usage, 
                             String codecs, 
                             String endpoint, 
                             String audioPort, String videoPort, 
                             boolean audioOn, boolean videoOn,
                             String user, String password) throws ConferenceException;
    
    void deactivateGatewayMode(int confId) throws ConferenceException;
    
    void sendChatMessage(int confId, String srcCuid, String dstCuid, String sMessage) throws ConferenceException;
    
    void setClientCodecs(int confId, String cuid, String audio, String video, String content) throws ConferenceException;
    
    void setMuteState(int confId, String cuid, boolean mute) throws ConferenceException;
    
	/**
	 * The two overloads differ only in the target: this one addresses a whole conference by id,
	 * the next a single client by cuid; the varargs signature also accepts zero message parts.
	 */
	void sendClientMessage(int confId, String... message) throws ConferenceException;
    
	void sendClientMessage(String cuid, String... message) throws ConferenceException;
    
    int getParticipantCount(int confId, boolean internalsOnly) throws ConferenceException;
}
