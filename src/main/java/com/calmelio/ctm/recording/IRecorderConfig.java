package com.calmelio.ctm.recording;

/**
 * Units differ between getters. Durations and tone interval are in minutes, playback bandwidth is
 * in kbps, and getMaxContentRate returns -1 on failure. Codec getters may return null, while
 * addresses return an empty string, so callers must handle both empty forms.
 */
public interface IRecorderConfig
{

	/**
	 * This IP denote the gatekeeper which this application provide service for.
	 * @return IP address in dot format
	 */
	public String getGatekeeperAddress();


	/**
	 * This IP denote the endpoint address that belongs
	 * to the MCU which this application provide service for.
     *
	 * @return  The address as a string or an empty string
	 */
	public String getMCUAddress();

	
	/**
	 * @return The audio codec name or null
	 */
	public String getAudioCodec();

	
	/**
	 * @return The video codec name or null
	 */
	public String getVideoCodec();

	
    /**
     * @return The high definition video codec name or null
     */
    public String getHighDefinitionVideoCodec();

	
	/**
	 * @return All of the current content codecs or null
	 */
	public String[] getContentCodec();

	
	/**
	 * Get the maximum bit rates for the video and audio streams
	 *
	 * @return maximum audio and video bit rates
	 */
	public RecordingRate getMaxBitRate();

    
    /**
     * Get the maximum bit rate for HD recording.
     *
     * @return maximum HD audio and video bit rates
     */
    public RecordingRate getHighDefinitionMaxBitRate();
	
	
	/**
	 * Get the maximum duration per session in minutes. 
	 *
	 * @return max duration per session
	 */
	public int getMaxRecordingDuration();

	
	/**
	 * @return True if audio announcements should be played upon recording/closing a session.
	 */
	public boolean getPlayRecordingAnnouncements();

	
	/**
	 * Get the recording tone interval in minutes. 
	 *
	 * @return the recording tone interval
	 */
	public int getRecordingToneInterval();


	/**
	 * Get an indication of whether or not High Definition mode is enabled
	 *
	 * @return An indication of whether High Definition mode is enabled 
	 */
	public boolean isHighDefinitionEnabled();


	/**
	 * Get the total bandwidth available for playback
	 *
	 * @return the total bandwidth (kbps) for playback
	 */
	public int getTotalPlaybackBandwidth();

	
	/**
	 * Get the minimum bandwidth for playback
	 *
	 * @return the minimum bandwidth for playback
	 */
	public int getMinimumPlaybackBandwidth();
	
	
	/**
	 * This IP denote the endpoint address that belongs
	 * to the playback MCU.
     *
	 * @return  The address as a string or an empty string
	 */
	public String getPlaybackAddress();
	
	
	/**
	 * Get the port of the playback MCU
	 *
	 * @return the port of the playback MCU
	 */
	public int getPlaybackPort();
	

    /**
     * @return The maximum content rate allowed or -1 on failure.
     */
    public int getMaxContentRate();
}
