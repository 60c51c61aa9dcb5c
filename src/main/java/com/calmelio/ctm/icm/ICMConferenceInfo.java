package com.calmelio.ctm.icm;

import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.conference.RecordingMode;
import com.calmelio.ctm.conference.StreamingMode;
import com.calmelio.ctm.conference.WaitingRoomMode;
import com.calmelio.ctm.util.StringUtils;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Conference data filled from XML API name/value pairs. The lists are created only when their
 * first element arrives.
 */
public class ICMConferenceInfo {
	public static enum ConferenceStatus { UNKNOWN, NOT_STARTED, IN_SESSION, FINISHED, FAILED, CANCELLED };
	
	/**
	 * Stays UNKNOWN until a "Status" property is parsed.
	 */
	private ConferenceStatus status = ConferenceStatus.UNKNOWN;
	private String confGID;
	private String description;
	private String dialableConferenceId;
	private long endTime;
	private boolean isAudioOnly;
	private boolean isFullLayoutData;
	private LinkedList<String> accessURLs;
	private LinkedList<MCUInfo> mcuInfoList;
	private LinkedList<Layout> layouts;
	private boolean isLPPOn;
	private boolean isVirtualRoom;
	private boolean isOneTimePINRequired;
	private int maxBandwidth;
	private String meetingPIN;
	private String moderatorPIN;
	private String organization;
	private int recordingDuration;
	private RecordingMode recordingMode;
	private int recordingQuality;
	private String servicePrefix;
	private long startTime;
	private StreamingMode streamingMode;
	private String subject;
	private String timeZone;
	private String userId;
	private WaitingRoomMode waitingRoomMode;
	
	/**
	 * default constructor
	 */
	public ICMConferenceInfo()
	{
	}
	
	/**
	 * Add layout data to the information set.
	 * @param layout layout data
	 */
	public void addLayout(Layout layout)
	{
		if(null == layouts ) {
			layouts = new LinkedList<Layout>();
		}
		layouts.add(layout);
	}
	
	/**
	 * add a single mcu Info
	 * @param mcuInfo the mcu info to add
	 */
	public void addMCUInfo(MCUInfo mcuInfo)
	{
		if(null == mcuInfoList) {
			mcuInfoList = new LinkedList<MCUInfo>();
		}
		mcuInfoList.add(mcuInfo);
	}
	
	/**
	 * get the global conference id
	 * @return the global conference id
	 */
	public String getConfGID()
	{
		return confGID;
	}
	/**
	 * get the access URLS
	 * @return the access URL's
	 */
	public String[] getAccessURLs()
	{
		// Never returns null; with no URL added the result is an empty array.
		return (null != accessURLs ? accessURLs.toArray(new String[accessURLs.size()]) : new String[0]);
	}
	
	/**
	 * The conference description
	 * @return description
	 */
	public String getDescription()
	{
		return description;
	}
	
	/**
	 * Get the dial number
	 * @return dial number
	 */
	public String getDialNumber()
	{
		return dialableConferenceId;
	}
	
	/**
	 * get conference end time
	 * @return end time
	 */
	public long getEndTime()
	{
		return endTime;
	}
	
	/**
	 * get layout data
	 * @return layout data array
	 */
	public Layout[] getLayouts()
	{
		// Layouts added through addLayout stay hidden, returning an empty array, until
		// setFullLayoutData(true) is called.
		return (isFullLayoutData && null != layouts ? 
					layouts.toArray(new Layout[layouts.size()]) : 
					new Layout[0]);
	}
	
	/**
	 * get Last Participant Policy Flag
	 * @return the flag
	 */
	public boolean getLPPOn()
	{
		return isLPPOn;
	}
	
	/**
	 * get the maximum bandwidth
	 * @return max bandwidth value
	 */
	public int getMaxBandwidth()
	{
		return maxBandwidth;
	}
	
	/**
	 * get the mcu info array
	 * @return mcu info set
	 */
	public MCUInfo[] getMCUInfo()
	{
		// Unlike the other array getters, this returns null when no MCU info was added, so callers
		// must check for it.
		return (null != mcuInfoList ? 
				mcuInfoList.toArray(new MCUInfo[mcuInfoList.size()]) :
				null);
	}
	
	/**
	 * The meeting pin
	 * @return pin
	 */
	public String getMeetingPIN()
	{
		return meetingPIN;
	}
	
	/**
	 * The moderator pin
	 * @return pin
	 */
	public String getModeratorPIN()
	{
		return moderatorPIN;
	}
	
	/**
	 * Get the owning organization
	 * 
	 * @return organization
	 */
	public String getOrganization()
	{
		return organization;
	}
	
	/**
	 * recording duration
	 * @return the duration
	 */
	public int getRecordingDuration()
	{
		return recordingDuration;
	}
	
	/**
	 * get the recording mode
	 * @return the mode
	 */
	public RecordingMode getRecordingMode()
	{
		return recordingMode;
	}

	
	/**
	 * get the recording quality
	 * @return the quality
	 */
	public int getRecordingQuality()
	{
		return recordingQuality;
	}
	
	/**
	 * service prefix
	 * @return the service prefix
	 */
	public String getServicePrefix()
	{
		return servicePrefix;
	}
	
	/**
	 * get start time
	 * @return the start time
	 */
	public long getStartTime()
	{
		return startTime;
	}
	
	/**
	 * get resolved status
	 * @return the status
	 */
	public ConferenceStatus getStatus()
	{
		return status;
	}
	
	/**
	 * get the streaming mode
	 * @return the mode
	 */
	public StreamingMode getStreamingMode()
	{
		return streamingMode;
	}
	
	/**
	 * get the subject/name
	 * @return the subject
	 */
	public String getSubject()
	{
		return subject;
	}
	
	/**
	 * get the time zone ID 
	 * @return the time zone
	 */
	public String getTimeZone()
	{
		return timeZone;
	}

	/**
	 * the user ID
	 * @return the user id
	 */
	public String getUserID()
	{
		return userId;
	}
	
	/**
	 * get the waiting room mode
	 * @return the mode
	 */
	public WaitingRoomMode getWaitingRoomMode()
	{
		return waitingRoomMode;
	}

	/**
	 * note. the conference is a virtual room
	 * @return the flag
	 */
	public boolean isVirtualRoom()
	{
		return isVirtualRoom;
	}
	
	/**
	 * whether a one-time PIN is required
	 * @return the flag
	 */
	public boolean isOneTimePINRequired()
	{
		return isOneTimePINRequired;
	}

	/**
	 * set when the bandwidth element holds "Audio" instead of a number;
	 * the bandwidth is then set to 64.
	 * @return a flag
	 */
	public boolean isAudioOnly()
	{
		return isAudioOnly;
	}
	
	/**
	 * Marks the layout data as complete. Layouts are only returned by
	 * {@link #getLayouts()} when this flag is set.
	 * @param isFullLayoutData true if the data is full
	 */
	public void setFullLayoutData(boolean isFullLayoutData)
	{
		this.isFullLayoutData = isFullLayoutData;
	}
	
	/**
	 * add property
	 * @param name property name
	 * @param value property value
	 */
	public void setProperty(String name, String value)
	{
		// name must not be null. Unknown names are ignored without any error.
		if ( name.equals("Subject") ){
			this.subject = value;
		}
		else if ( name.equals("Description") ) {
			this.description = value;
		}
		else if ( name.equals("DialableConferenceId") ) {
			this.dialableConferenceId = value;
		}
		else if ( name.equals("Status") ) {
			status = XMLAPIHelper.parseEnumValue(ConferenceStatus.class, value);
		}
		else if ( name.equals("MeetingPin") ) {
			// Both PINs are stored as decoded by XMLAPIHelper from Base64, not in their wire form.
			meetingPIN = XMLAPIHelper.parseBase64EncodedValue(value);
		}
		else if ( name.equals("ModeratorPin") ) {
			moderatorPIN = XMLAPIHelper.parseBase64EncodedValue(value);
		}
		else if ( name.equals("StartTime") ){
			startTime = XMLAPIHelper.parseLongValue(value);
		}
		else if ( name.equals("EndTime") ){
			endTime = XMLAPIHelper.parseLongValue(value);
		}
		else if ( name.equals("TimeZone") ) {
			timeZone = value;
		}
		else if ( name.equals("MeetingTypePrefix") ) {
			servicePrefix = value;
		}
		else if ( name.equals("WaitingRoomStatus") ) {
			waitingRoomMode = XMLAPIHelper.parseEnumValue(WaitingRoomMode.class, value); 
		}
		else if ( name.equals("RecordingStatus") ) {
			recordingMode = XMLAPIHelper.parseEnumValue(RecordingMode.class, value); 
		}
		else if ( name.equals("StreamingStatus") ) {
			streamingMode = XMLAPIHelper.parseEnumValue(StreamingMode.class, value);
		}
		else if ( name.equals("AccessURL") ) {
			// "AccessURL" can repeat; every occurrence is appended in arrival order.
			if(null == accessURLs) {
				accessURLs = new LinkedList<String>();
			}
			accessURLs.add(value);
		}
		else if ( name.equals("RecordingDuration") ) {
			recordingDuration = XMLAPIHelper.parseIntValue(value);
		}
		else if ( name.equals("RecordingQuality") ) {
			recordingQuality = XMLAPIHelper.parseIntValue(value);
		}
		else if ( name.equals("ExternalOrganization") ){
			this.organization = value;
		}
		else if ( name.equals("ExternalUserId") ) {
			this.userId = value;
		}
		else if ( name.equals("ConfGID") ) {
			confGID = value;
		}
		// the following elements are only used when no external value was set
		else if ( name.equals("Organization") ) {
			if( null == organization ) {
				this.organization = value;
			}
		}
		else if ( name.equals("OrganizerID") ) {
			if(null == userId) {
				this.userId = value;
			}
		}
		else if ( name.equals("LPPOn") ) {
			this.isLPPOn = StringUtils.getBooleanFromString(value, false);
		}
		else if (name.equals("VirtualRoom")) {
			this.isVirtualRoom = StringUtils.getBooleanFromString(value, false);
		}
		else if (name.equals("OneTimePinRequired")) {
			this.isOneTimePINRequired = StringUtils.getBooleanFromString(value, false);
		}
		else if ( name.equals("MaxBandwidth") ) {
			// A numeric value replaces the bandwidth but leaves isAudioOnly as it was, so a value
			// of true from an earlier "Audio" persists.
			try {
				this.maxBandwidth = Integer.parseInt(value);
			}
			catch (NumberFormatException e) {
				// Sometimes the callback contains "Audio" in this field.
				if(value.equalsIgnoreCase("Audio")) {
					this.isAudioOnly = true;
					this.maxBandwidth = 64;
				}
				else {	// Assume that bandwidth was not changed
					Logger.getLogger(XMLAPIHelper.class.getPackage().getName()).log(Level.SEVERE,"Could not parse value of " + name + " element",e);
				}
			}
		}
	}
}
