package com.calmelio.ctm.recording;

/**
 * Recorder Configuration object.
 */
public class RecorderConfig implements IRecorderConfig {
	
	private String m_sGatekeeperAddress;
	
	private String m_sMCUAddress;
	
	private String m_sAudioCodec;
	
	private String m_sVideoCodec;
	
	private String m_sHighDefinitionVideoCodec;
	
	/**
	 * Held as a private copy; the setter and the copy constructor store clones, and the getter
	 * returns a clone.
	 */
	private String[] m_sContentCodec;
	
	/**
	 * Both bit rates stay RATE_UNDEFINED until set; the copy constructor takes whatever the source
	 * returns.
	 */
	private RecordingRate m_MaxBitRate = RecordingRate.RATE_UNDEFINED;
	
	private RecordingRate m_HighDefinitionMaxBitRate = RecordingRate.RATE_UNDEFINED;
	
	private int m_iMaxRecordingDuration;
	
	private int m_iRecordingToneInterval;
	
	private boolean m_bPlayRecordingAnnouncements;
	
	private boolean m_bHighDefinitionEnabled;
	
	private int m_iTotalPlaybackBandwidth;
	
	private int m_iMinimumPlaybackBandwidth;
	
	private String m_sPlaybackAddress;
	
	/**
	 * Default is -1 until setPlaybackPort is called; the copy constructor overwrites it with the
	 * source's value.
	 */
	private int m_iPlaybackPort = -1;
	
	private int m_iMaxContentRate;
	
	/**
	 * Creates an {@link IRecorderConfig}.
	 */
	public RecorderConfig() {
		super();
	}
	
	/**
	 * Copies every field from the source. A source whose getContentCodec() returns an empty array
	 * for an unset value (as this class does) gives a copy holding an empty array instead of null.
	 */
	public RecorderConfig(IRecorderConfig config) {
		super();
		m_sGatekeeperAddress = config.getGatekeeperAddress();
		m_sMCUAddress = config.getMCUAddress();
		m_sAudioCodec = config.getAudioCodec();
		m_sVideoCodec = config.getVideoCodec();
		m_sHighDefinitionVideoCodec = config.getHighDefinitionVideoCodec();
		String[] contentCodec = config.getContentCodec();
		// The clone is shallow; only the array is new, and its String elements are shared.
		this.m_sContentCodec = contentCodec != null ? (String[]) contentCodec.clone() : null;
		m_MaxBitRate = config.getMaxBitRate();
		m_HighDefinitionMaxBitRate = config.getHighDefinitionMaxBitRate();
		m_iMaxRecordingDuration = config.getMaxRecordingDuration();
		m_iRecordingToneInterval = config.getRecordingToneInterval();
		m_bPlayRecordingAnnouncements = config.getPlayRecordingAnnouncements();
		m_bHighDefinitionEnabled = config.isHighDefinitionEnabled();
		m_iTotalPlaybackBandwidth = config.getTotalPlaybackBandwidth();
		m_iMinimumPlaybackBandwidth = config.getMinimumPlaybackBandwidth();
		m_sPlaybackAddress = config.getPlaybackAddress();
		m_iPlaybackPort = config.getPlaybackPort();
		m_iMaxContentRate = config.getMaxContentRate();
	}
	
	/**
	 * Sets the gatekeeper address for this configuration.
	 * 
	 * @param sGatekeeperAddress
	 */
	public void setGatekeeperAddress(String sGatekeeperAddress) {
		m_sGatekeeperAddress = sGatekeeperAddress;
	}
	
	/**
	 * Sets the audio codec of this configuration.
	 * 
	 * @param sAudioCodec
	 */
	public void setAudioCodec(String sAudioCodec) {
		m_sAudioCodec = sAudioCodec;
	}
	
	/**
	 * Sets the video codec of this configuration.
	 * 
	 * @param sVideoCodec
	 */
	public void setVideoCodec(String sVideoCodec) {
		m_sVideoCodec = sVideoCodec;
	}
	
	/**
	 * Sets the high-definition video codec of this configuration.
	 * 
	 * @param sHDVideoCodec
	 */
	public void setHighDefinitionVideoCodec(String sHDVideoCodec) {
		m_sHighDefinitionVideoCodec = sHDVideoCodec;
	}
	
	/**
	 * Sets the content codec of this configuration.
	 * 
	 * @param sContentCodec
	 */
	public void setContentCodec(String[] sContentCodec) {
		// A null argument is stored as null, but getContentCodec() then reports a zero-length
		// array.
		this.m_sContentCodec = sContentCodec != null ? (String[]) sContentCodec.clone() : null;
	}
	
	/**
	 * Sets the maximum bit-rate of this configuration.
	 * 
	 * @param maxBitRate
	 */
	public void setMaxBitRate(RecordingRate maxBitRate) {
		m_MaxBitRate = maxBitRate;
	}
	
	/**
	 * Sets the high-definition max bit-rate of this configuration.
	 * 
	 * @param highDefinitionMaxBitRate
	 */
	public void setHighDefinitionMaxBitRate(RecordingRate highDefinitionMaxBitRate) {
		m_HighDefinitionMaxBitRate = highDefinitionMaxBitRate;
	}
	
	/**
	 * Sets the maximum recording duration of this configuration.
	 * 
	 * @param iMaxRecordingDuration
	 */
	public void setMaxRecordingDuration(int iMaxRecordingDuration) {
		m_iMaxRecordingDuration = iMaxRecordingDuration;
	}
	
	/**
	 * Sets flag to play recording announcements.
	 * 
	 * @param bPlay
	 */
	public void setPlayRecordingAnnouncements(boolean bPlay) {
		m_bPlayRecordingAnnouncements = bPlay;
	}
	
	/**
	 * Sets the recording tone interval.
	 * 
	 * @param iSeconds number of seconds between each tone while recording.
	 */
	public void setRecordingToneInterval(int iSeconds) {
		// The interval is in seconds.
		m_iRecordingToneInterval = iSeconds;
	}
	
	/**
	 * Sets flag to enable high-definition recording.
	 * 
	 * @param bHighDefinitionEnabled
	 */
	public void setHighDefinitionEnabled(boolean bHighDefinitionEnabled) {
		m_bHighDefinitionEnabled = bHighDefinitionEnabled;
	}
	
	/**
	 * Sets the minimum playback bandwidth.
	 * 
	 * @param iMinimumPlaybackBandwidth
	 */
	public void setMinimumPlaybackBandwidth(int iMinimumPlaybackBandwidth) {
		m_iMinimumPlaybackBandwidth = iMinimumPlaybackBandwidth;
	}
	
	/**
	 * Sets the total playback bandwidth.
	 * 
	 * @param iTotalPlaybackBandwidth
	 */
	public void setTotalPlaybackBandwidth(int iTotalPlaybackBandwidth) {
		m_iTotalPlaybackBandwidth = iTotalPlaybackBandwidth;
	}
	
	/**
	 * Set the MCU address.
	 * 
	 * @param sMCUAddress
	 */
	public void setMCUAddress(String sMCUAddress) {
		m_sMCUAddress = sMCUAddress;
	}
	
	/**
	 * The IP address of the playback host.
	 */
	public void setPlaybackAddress(String sPlaybackAddress) {
		m_sPlaybackAddress = sPlaybackAddress;
	}
	
	/**
	 * The port of the playback host.
	 */
	public void setPlaybackPort(int iPlaybackPort) {
		m_iPlaybackPort = iPlaybackPort;
	}
	
	/**
	 * Sets the maximum content rate of this configuration.
	 * 
	 * @param iMaxContentRate
	 */
	public void setMaxContentRate(int iMaxContentRate) {
		m_iMaxContentRate = iMaxContentRate;
	}
	
	/*
	 * INTERFACE METHODS
	 */
	@Override
	public String getAudioCodec() {
		return m_sAudioCodec;
	}
	
	@Override
	public String[] getContentCodec() {
		// Never returns null: unset yields a new empty array, so callers cannot tell unset from
		// empty; each call returns a fresh copy.
		return m_sContentCodec != null ? (String[]) this.m_sContentCodec.clone() : new String[0];
	}
	
	@Override
	public String getGatekeeperAddress() {
		return m_sGatekeeperAddress;
	}
	
	@Override
	public RecordingRate getMaxBitRate() {
		return m_MaxBitRate;
	}
	
	@Override
	public int getMaxRecordingDuration() {
		return m_iMaxRecordingDuration;
	}
	
	@Override
	public boolean getPlayRecordingAnnouncements() {
		return m_bPlayRecordingAnnouncements;
	}
	
	@Override
	public int getRecordingToneInterval() {
		return m_iRecordingToneInterval;
	}
	
	@Override
	public String getVideoCodec() {
		return m_sVideoCodec;
	}
	
	@Override
	public String getHighDefinitionVideoCodec() {
		return m_sHighDefinitionVideoCodec;
	}
	
	@Override
	public RecordingRate getHighDefinitionMaxBitRate() {
		return m_HighDefinitionMaxBitRate;
	}
	
	@Override
	public boolean isHighDefinitionEnabled() {
		return m_bHighDefinitionEnabled;
	}
	
	@Override
	public int getMinimumPlaybackBandwidth() {
		return m_iMinimumPlaybackBandwidth;
	}
	
	@Override
	public int getTotalPlaybackBandwidth() {
		return m_iTotalPlaybackBandwidth;
	}
	
	@Override
	public String getMCUAddress() {
		return m_sMCUAddress;
	}
	
	@Override
	public String getPlaybackAddress() {
		return m_sPlaybackAddress;
	}
	
	@Override
	public int getPlaybackPort() {
		return m_iPlaybackPort;
	}
	
	@Override
	public int getMaxContentRate() {
		return m_iMaxContentRate;
	}
}
