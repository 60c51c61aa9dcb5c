/*
 * Holds this server's extra conference settings on top of the base conference record. setProperty
 * fills fields from name/value pairs and passes unknown names to the superclass. add folds a
 * second record of the same kind into this one after the base merge. Merging only fills values
 * that are still unset here, so the record that set a field first keeps it, and MCU entries from
 * each merged part are appended.
 */
package com.calmelio.ctm.icm;

import com.calmelio.ctm.util.StringUtils;

public class ConferenceInfo
	extends com.calmelio.ctm.scopia.ConferenceInfo
{
	private String m_sPassword;
	private String m_sChairPassword;
	private boolean m_bStreamingEnabled;
	private boolean m_bLectureMode;
	private boolean m_bRecordingAllowed;
	private boolean m_bRecordingAutoStart;
	/**
	 * Starts true, so isStreamingEnabled passes m_bStreamingEnabled through unless an
	 * AllowStreaming property turns it off; add never merges this flag.
	 */
	private boolean m_bStreamingAllowed=true;
	private String m_sOrganizationID;
	private String m_sUserID;
	private int m_iRecordingDuration;
	private int m_iRecordingRate;
	/**
	 * Null until the first addMCUInfo call; getMCUInfo returns this array itself, or null when
	 * nothing was added.
	 */
	private com.calmelio.ctm.conference.MCUInfo[] m_MCUInfo;
	
	public void setProperty(String sName, String sValue)
	{
		// Names are matched exactly and case-sensitively, except UserID, which ignores case.
		if (sName.equals("Password")) {
			m_sPassword = sValue;
		}
		else if (sName.equals("ChPassword")) {
			m_sChairPassword = sValue;
		}
		else if (sName.equals("StreamingEnabled")) {
			m_bStreamingEnabled = StringUtils.getBooleanFromString(sValue);
		}
		else if (sName.equals("LectureMode")) {
			m_bLectureMode = StringUtils.getBooleanFromString(sValue);
		}
		else if (sName.equals("AllowRecording")) {
			m_bRecordingAllowed = StringUtils.getBooleanFromString(sValue);
		}
		else if (sName.equals("RecordImmediately")) {
			m_bRecordingAutoStart = StringUtils.getBooleanFromString(sValue);
		}
		else if (sName.equals("AllowStreaming")) {
			m_bStreamingAllowed = StringUtils.getBooleanFromString(sValue);
		}
		else if (sName.equals("Organization")) {
			m_sOrganizationID = sValue;
		}
		else if (sName.equals("OrganizationId")) {
			m_sOrganizationID = sValue;
		}
		else if (sName.equalsIgnoreCase("UserID")) {
			m_sUserID = sValue;
		}
		else if (sName.equals("RecordingDuration")) {
			// The numeric properties use Integer.parseInt, so a non-numeric value throws
			// NumberFormatException out of this method and the field keeps its old value.
			m_iRecordingDuration = Integer.parseInt(sValue);
		}
		else if (sName.equals("RecordingQuality")) {
			m_iRecordingRate = Integer.parseInt(sValue);
		}
		else if (sName.equals("MaxBW")) {
			setMaxBandwidth(Integer.parseInt(sValue));
		}
		else {
			// Any name not matched above is handled by the base record.
			super.setProperty(sName,sValue);
		}
	}
	
	public void add(com.calmelio.ctm.scopia.ConferenceInfo conferenceInfoPart)
	{
		// The base merge runs first, and the cast then requires the part to be this subclass;
		// otherwise a ClassCastException is thrown after the base fields have already been merged.
		super.add(conferenceInfoPart);
		ConferenceInfo part = (ConferenceInfo)conferenceInfoPart;
		// Strings are taken from the part only while still null here, so a value this record
		// already holds is kept.
		if (null == m_sPassword) {
			m_sPassword = part.getPassword();
		}
		if (null == m_sChairPassword) {
			m_sChairPassword = part.getChairPassword();
		}
		if (null == m_sOrganizationID) {
			m_sOrganizationID = part.getOrganizationID();
		}
		if (null == m_sUserID) {
			m_sUserID = part.getUserID();
		}
		// prefer the true value
		if (!m_bStreamingEnabled) {
			// Reads the part through isStreamingEnabled, so a part whose streaming is disallowed
			// contributes false.
			m_bStreamingEnabled = part.isStreamingEnabled();
		}
		// prefer the true value
		if (!m_bLectureMode) {
			m_bLectureMode = part.isLectureMode();
		}
		// As with the flags above, false is replaced by the part's value and true is kept, which
		// gives a logical OR across merged parts.
		if (!m_bRecordingAllowed) {
			m_bRecordingAllowed = part.isRecordingAllowed();
		}
		if (!m_bRecordingAutoStart) {
			m_bRecordingAutoStart = part.isRecordingAutoStart();
		}
		// Zero means unset: a duration of 0 here and 60 in the part becomes 60, while 30 here
		// stays 30.
		if (0 == m_iRecordingDuration) {
			m_iRecordingDuration = part.getRecordingDuration();
		}
		if (0 == m_iRecordingRate) {
			m_iRecordingRate = part.getRecordingRate();
		}
		// Part entries are appended in order with no duplicate check, so merging the same part
		// twice lists its MCU entries twice.
		com.calmelio.ctm.conference.MCUInfo[] mcuInfoList = part.getMCUInfo();
		if (null != mcuInfoList) {
			for (com.calmelio.ctm.conference.MCUInfo mcuInfo: mcuInfoList) {
				addMCUInfo(mcuInfo);
			}
		}
	}
	
	public void addMCUInfo(com.calmelio.ctm.conference.MCUInfo mcuInfo)
	{
		// Grows the array by exactly one slot per call and copies the old entries; a null mcuInfo
		// is stored like any other element.
		if (null == m_MCUInfo) {
			m_MCUInfo = new com.calmelio.ctm.conference.MCUInfo[] {mcuInfo};
		}
		else {
			int count = m_MCUInfo.length;
			com.calmelio.ctm.conference.MCUInfo[] tmp = new com.calmelio.ctm.conference.MCUInfo[count+1];
			System.arraycopy(m_MCUInfo,0,tmp,0,count);
			tmp[count] = mcuInfo;
			m_MCUInfo = tmp;
		}
	}
	
	public String getPassword()
	{
		return m_sPassword;
	}
	
	public String getChairPassword()
	{
		return m_sChairPassword;
	}
	
	public boolean isStreamingEnabled()
	{
		// The allowed flag acts as a gate: when it is false the result is false, whatever the
		// enabled flag holds.
		if (m_bStreamingAllowed) {
			return m_bStreamingEnabled;
		}
		else {
			return false;
		}
	}
	
	public boolean isLectureMode()
	{
		return m_bLectureMode;
	}
	
	public boolean isRecordingAllowed()
	{
		return m_bRecordingAllowed;
	}
	
	public boolean isRecordingAutoStart()
	{
		return m_bRecordingAutoStart;
	}
	
	public boolean isStreamingAllowed()
	{
		return m_bStreamingAllowed;
	}
	
	public String getOrganizationID()
	{
		return m_sOrganizationID;
	}
	
	public String getUserID()
	{
		return m_sUserID;
	}
	
	public int getRecordingDuration()
	{
		return m_iRecordingDuration;
	}
	
	public int getRecordingRate()
	{
		return m_iRecordingRate;
	}
	
	public com.calmelio.ctm.conference.MCUInfo[] getMCUInfo()
	{
		return m_MCUInfo;
	}
}
