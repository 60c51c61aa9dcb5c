package com.calmelio.ctm.recording;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Represents a pre-recorded meeting.
 */
public class RecordedMeeting implements IRecordedMeeting {
	
	private String id;
	
	/**
	 * LinkedHashSet drops duplicate categories and keeps first-insertion order, so getCategories()
	 * returns them in the order they were first added.
	 */
	private Set<String> categories = new LinkedHashSet<String>();
	
	private long duration;
	
	private int evaluationMaxDuration;
	
	private String meetingID;
	
	private String displayMeetingID;
	
	private String name;
	
	private Date startDateAndTime;
	
	private String accessPIN;
	
	private String ownerPIN;
	
	private String description;
	
	private long startTimeOffset;
	
	private long stopTimeOffset;
	
	private boolean isVideo;
	
	private boolean isAudio;
	
	private boolean isContent;
	
	/**
	 * New instances start as PENDING until a status is set; the copy constructor replaces it with
	 * the source's status.
	 */
	private RecordingStatus currentStatus = IRecordedMeeting.RecordingStatus.PENDING;
	
	private String currentStatusDetails;
	
	private boolean reconstructed = false;
	
	private long size;
	
	private int contentDelay = -1;
	
	private String organizationID;
	
	private String ownerID;
	
	private int videoHeight;
	
	private int videoWidth;
	
	private int contentHeight;
	
	private int contentWidth;
	
	private String audioCodec;
	
	private String videoCodec;
	
	private String contentCodec;
	
	/**
	 * Defaults apply only to the no-arg constructor; the package-private constructor overwrites
	 * rate and visibility with its arguments, null included.
	 */
	private RecordingRate recordingRate = RecordingRate.RATE_UNDEFINED;
	
	private RecordingVisibility recordingVisibility = RecordingVisibility.PUBLIC;
	
	/**
	 * Constructs an <code>IRecordedMeeting</code>.
	 */
	public RecordedMeeting() {
	}
	
	/**
	 * Package private constructor.
	 * 
	 * @param recordingID
	 *            id of the recording
	 * @param recordingName
	 *            name of the recording
	 * @param recordingDesc
	 *            description of the recording
	 * @param meetingID
	 *            id of the meeting that was recorded
	 * @param displayMeetingID
	 *            id of the displayed meeting id
	 * @param orgID
	 *            id of the organization
	 * @param ownerID
	 *            userID of the owner of the recording
	 * @param meetingPIN
	 *            access PIN of the recording
	 * @param controlPIN
	 *            owner PIN of the recording (null-allowed)
	 * @param categories
	 *            categories that the recording belongs to(null-allowed)
	 * @param recordingRate
	 *            recording rate of the recording
	 * @param recordingVisibility
	 *            recording visibility of the recording
	 */
	RecordedMeeting(String recordingID, String recordingName, String recordingDesc, String meetingID, String displayMeetingID, String orgID, String ownerID, String meetingPIN,
	        String controlPIN, String[] categories, RecordingRate recordingRate, IRecordedMeeting.RecordingVisibility recordingVisibility) {
		// Duration, offsets, status, media flags, codecs and dimensions are not parameters here
		// and keep their field defaults.
		this.id = recordingID;
		this.meetingID = meetingID;
		this.displayMeetingID = displayMeetingID;
		this.organizationID = orgID;
		this.name = recordingName;
		this.description = recordingDesc;
		this.ownerPIN = controlPIN;
		this.accessPIN = meetingPIN;
		this.ownerID = ownerID;
		// A null array leaves the category set empty; repeated names collapse to one entry.
		if (categories != null) {
			this.categories.addAll(Arrays.asList(categories));
		}
		this.recordingRate = recordingRate;
		this.recordingVisibility = recordingVisibility;
	}
	
	/**
	 * Create a RecordedMeeting instance, and copy all the data from the old
	 * instance.
	 * 
	 * @param oldMeeting
	 */
	public RecordedMeeting(IRecordedMeeting oldMeeting) {
		// oldMeeting.getCategories() must not return null, since Arrays.asList throws
		// NullPointerException on a null array.
		this.id = oldMeeting.getID();
		this.categories.addAll(Arrays.asList(oldMeeting.getCategories()));
		this.duration = oldMeeting.getDuration();
		this.meetingID = oldMeeting.getMeetingID();
		this.displayMeetingID = oldMeeting.getDisplayMeetingID();
		this.name = oldMeeting.getName();
		Date tmp = oldMeeting.getStartDateAndTime();
		// The Date is cloned so later changes to the source's Date object cannot alter this copy.
		this.startDateAndTime = tmp == null ? null : (Date) tmp.clone();
		this.accessPIN = oldMeeting.getAccessPIN();
		this.ownerPIN = oldMeeting.getOwnerPIN();
		this.description = oldMeeting.getDescription();
		this.startTimeOffset = oldMeeting.getStartTimeOffset();
		this.stopTimeOffset = oldMeeting.getStopTimeOffset();
		// Status and details are read together while holding the source's lock, so an update
		// through its synchronized setters cannot come between the two reads.
		synchronized (oldMeeting) {
			this.currentStatus = oldMeeting.getRecordingStatus();
			this.currentStatusDetails = oldMeeting.getRecordingStatusDetails();
		}
		this.isVideo = oldMeeting.isVideo();
		this.isAudio = oldMeeting.isAudio();
		this.isContent = oldMeeting.isContent();
		this.reconstructed = oldMeeting.isReconstructed();
		this.size = oldMeeting.getSize();
		this.contentDelay = oldMeeting.getContentDelay();
		this.evaluationMaxDuration = oldMeeting.getEvaluationMaxDuration();
		this.organizationID = oldMeeting.getOrganizationID();
		this.ownerID = oldMeeting.getOwnerID();
		this.audioCodec = oldMeeting.getAudioCodec();
		this.videoCodec = oldMeeting.getVideoCodec();
		this.contentCodec = oldMeeting.getContentCodec();
		this.videoHeight = oldMeeting.getVideoHeight();
		this.videoWidth = oldMeeting.getVideoWidth();
		this.contentHeight = oldMeeting.getContentHeight();
		this.contentWidth = oldMeeting.getContentWidth();
		this.recordingRate = oldMeeting.getRecordingRate();
		this.recordingVisibility = oldMeeting.getRecordingVisibility();
	}
	
	/**
	 * Returns an array of categories of the recording.
	 * 
	 * @return array of recording categories. If there are no categories
	 *         assigned to this recording then an empty array is returned
	 */
	@Override
	public String[] getCategories() {
		// Returns a new array on each call, so changing it does not touch the set; an empty set
		// yields a zero-length array.
		return (String[]) categories.toArray(new String[categories.size()]);
	}
	
	@Override
	public boolean hasCategory(String category) {
		return categories.contains(category);
	}
	
	@Override
	public long getDuration() {
		return duration;
	}
	
	@Override
	public String getID() {
		return id;
	}
	
	@Override
	public String getMeetingID() {
		return meetingID;
	}
	
	@Override
	public String getDisplayMeetingID() {
		// Falls back to meetingID when no display ID was set; the result is null only if both are
		// null.
		return displayMeetingID != null ? displayMeetingID : meetingID;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public Date getStartDateAndTime() {
		if (startDateAndTime == null) {
			return null;
		}
		
		// Returns a copy so callers cannot change the stored start time through the returned Date.
		return (Date) startDateAndTime.clone();
	}
	
	@Override
	public String getAccessPIN() {
		return accessPIN;
	}
	
	@Override
	public String getDescription() {
		return description;
	}
	
	@Override
	public long getStopTimeOffset() {
		// Where stopTimeOffset is 0, this method returns the duration as a
		// fallback value.
		if (stopTimeOffset == 0) {
			return duration;
		}
		
		return stopTimeOffset;
	}
	
	@Override
	public String getOwnerPIN() {
		return ownerPIN;
	}
	
	@Override
	public long getStartTimeOffset() {
		return startTimeOffset;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash depends only on id, so id must be non-null before hashing; changing it with
		// setID while the object is in a hash-based collection makes it unreachable there.
		result = prime * result + id.hashCode();
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Any RecordedMeeting subclass with the same id is equal; no other field is compared, and
		// a null id throws here.
		if (!(obj instanceof RecordedMeeting)) {
			return false;
		}
		RecordedMeeting other = (RecordedMeeting) obj;
		return this.id.equals(other.id);
	}
	
	@Override
	public RecordingStatus getRecordingStatus() {
		// Unsynchronized, unlike the setters; use getRecordingStatusAndDetails() when status and
		// details must come from the same update.
		return currentStatus;
	}
	
	@Override
	public synchronized RecordingStatusAndDetails getRecordingStatusAndDetails() {
		// Synchronized with the status setters, so both values are read together with no update in
		// between.
		return new RecordingStatusAndDetails(currentStatus, currentStatusDetails);
	}
	
	@Override
	public String getRecordingStatusDetails() {
		return currentStatusDetails;
	}
	
	@Override
	public boolean isVideo() {
		return isVideo;
	}
	
	@Override
	public boolean isAudio() {
		return isAudio;
	}
	
	@Override
	public boolean isContent() {
		return isContent;
	}
	
	@Override
	public boolean isReconstructed() {
		return reconstructed;
	}
	
	@Override
	public long getSize() {
		return size;
	}
	
	@Override
	public int getContentDelay() {
		return contentDelay;
	}
	
	@Override
	public int getEvaluationMaxDuration() {
		return evaluationMaxDuration;
	}
	
	@Override
	public String getOrganizationID() {
		return organizationID;
	}
	
	@Override
	public String getOwnerID() {
		return ownerID;
	}
	
	@Override
	public String getAudioCodec() {
		return audioCodec;
	}
	
	@Override
	public String getContentCodec() {
		return contentCodec;
	}
	
	@Override
	public int getContentHeight() {
		return contentHeight;
	}
	
	@Override
	public int getContentWidth() {
		return contentWidth;
	}
	
	@Override
	public String getVideoCodec() {
		return videoCodec;
	}
	
	@Override
	public int getVideoHeight() {
		return videoHeight;
	}
	
	@Override
	public int getVideoWidth() {
		return videoWidth;
	}
	
	@Override
	public RecordingRate getRecordingRate() {
		return recordingRate;
	}
	
	@Override
	public RecordingVisibility getRecordingVisibility() {
		return recordingVisibility;
	}
	
	/**
	 * Add a category to this recording. If the category already exists on this
	 * recording, it will do nothing.
	 * 
	 * @param category
	 *            the category to add to the recording.
	 * @return boolean indicating if add was successful.
	 */
	public boolean addCategory(String category) {
		// Returns false when the category is already present; the set is left unchanged then.
		return categories.add(category);
	}
	
	/**
	 * Add an array of categories to this recording. If one of the categories
	 * already exist on the recording, they will be ignored.
	 * 
	 * @param categoriesToAdd
	 *            an array of categories to add.
	 * @return boolean indicating if one of the add operations was successful.
	 */
	public boolean addCategories(String[] categoriesToAdd) {
		// Returns true if at least one entry was new; a null array throws NullPointerException.
		return categories.addAll(Arrays.asList(categoriesToAdd));
	}
	
	/**
	 * Remove the specified category from the recording. If the specified
	 * category does not exist on the recording, it will do nothing.
	 * 
	 * @param category
	 *            the category to remove from the recording.
	 * @return boolean indicating if remove was successful.
	 */
	public boolean removeCategory(String category) {
		return categories.remove(category);
	}
	
	/**
	 * Remove the specified array of categories from the recording. If one of
	 * the categories does not exist on the recording, it will be ignored.
	 * 
	 * @param categoriesToRemove
	 *            an array of categories to remove.
	 * @return boolean indicating if one of the remove operations was
	 *         successful.
	 */
	public boolean removeCategories(String[] categoriesToRemove) {
		// Returns true if at least one category was present and removed; a null array throws
		// NullPointerException.
		return categories.removeAll(Arrays.asList(categoriesToRemove));
	}
	
	/**
	 * Sets the categories of this recording.
	 * 
	 * @param categories
	 *            An array of Strings representing the categories of the
	 *            recording
	 */
	public void setCategories(String[] categories) {
		// The set is cleared before the new values are added, so a null array throws after the
		// clear and leaves the recording with no categories.
		this.categories.clear();
		this.categories.addAll(Arrays.asList(categories));
	}
	
	/**
	 * Sets the duration of this recording.
	 * 
	 * @param duration
	 *            The duration of the recording.
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	/**
	 * Sets the conference id used for this recording.
	 * 
	 * @param meetingID
	 *            The meeting id.
	 */
	public void setMeetingID(String meetingID) {
		this.meetingID = meetingID;
	}
	
	/**
	 * Sets the displayed conference id used for this recording.
	 * 
	 * @param displayMeetingID
	 *            The displayed meeting id.
	 */
	public void setDisplayMeetingID(String displayMeetingID) {
		this.displayMeetingID = displayMeetingID;
	}

	/**
	 * Sets the name of the recording.
	 * 
	 * @param name
	 *            The name of the recording.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Sets the start date and time of the recording.
	 * 
	 * @param startDateAndTime
	 *            Date object representing the start date and time of the
	 *            recording
	 */
	public void setStartDateAndTime(Date startDateAndTime) {
		if (startDateAndTime == null) {
			this.startDateAndTime = null;
		} else {
			// Stores a copy so the caller's later changes to its Date do not leak into this
			// recording.
			this.startDateAndTime = (Date) startDateAndTime.clone();
		}
	}
	
	/**
	 * @param isVideo
	 *            whether or not the recording contains video
	 */
	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}
	
	/**
	 * @param audio
	 *            whether or not the recording contains audio
	 */
	public void setAudio(boolean audio) {
		this.isAudio = audio;
	}
	
	/**
	 * @param content
	 *            whether or not the recording contains content
	 */
	public void setContent(boolean content) {
		this.isContent = content;
	}
	
	/**
	 * Sets the ID of this recording.
	 * 
	 * @param id
	 *            The ID of this recording.
	 */
	public void setID(String id) {
		// id is the only input to equals and hashCode, so changing it changes the object's
		// identity.
		this.id = id;
	}
	
	/**
	 * Sets the access pin required to play this recording.
	 * 
	 * @param accessPIN
	 *            The access pin
	 */
	public void setAccessPIN(String accessPIN) {
		this.accessPIN = accessPIN;
	}
	
	/**
	 * Sets the owner pin required to modify this recording.
	 * 
	 * @param ownerPIN
	 *            The owner pin
	 */
	public void setOwnerPIN(String ownerPIN) {
		this.ownerPIN = ownerPIN;
	}
	
	/**
	 * Sets the description of this recording.
	 * 
	 * @param description
	 *            The description of the recording
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Sets the time in milliseconds offset from the recording start time from
	 * when to start presenting the recording.
	 * 
	 * @param startTimeOffset
	 *            The time offset in milliseconds from the recording start time
	 */
	public void setStartTimeOffset(long startTimeOffset) {
		this.startTimeOffset = startTimeOffset;
	}
	
	/**
	 * If 0 is given it will result in the stop time being the end of the
	 * recording.
	 */
	public void setStopTimeOffset(long stopTimeOffset) {
		this.stopTimeOffset = stopTimeOffset;
	}
	
	/**
	 * Set the current recording status
	 */
	public synchronized void setRecordingStatus(RecordingStatus status) {
		this.currentStatus = status;
	}
	
	public synchronized void setRecordingStatusDetails(String details) {
		this.currentStatusDetails = details;
	}
	
	/**
	 * Set whether the recording was reconstructed.
	 * 
	 * @param reconstructed
	 */
	public void setReconstructed(boolean reconstructed) {
		this.reconstructed = reconstructed;
	}
	
	/**
	 * Sets the size of the recording in bytes.
	 * 
	 * @param size
	 */
	public void setSize(long size) {
		this.size = size;
	}
	
	public void setContentDelay(int contentDelay) {
		this.contentDelay = contentDelay;
	}
	
	/**
	 * Sets the recording's current status and details
	 */
	public synchronized void setRecordingStatusAndDetails(RecordingStatus status, String details) {
		// Both fields change under one lock, so getRecordingStatusAndDetails() never sees a status
		// from one call paired with details from another.
		this.currentStatus = status;
		this.currentStatusDetails = details;
	}
	
	public void setEvaluationMaxDuration(int evaluationMaxDuration) {
		this.evaluationMaxDuration = evaluationMaxDuration;
	}
	
	/**
	 * the organization which owns this recording
	 */
	public void setOrganizationID(String organizationID) {
		this.organizationID = organizationID;
	}
	
	/**
	 * the user Id of the owner of this recording
	 */
	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}
	
	/**
	 * Height of the video in the recording
	 */
	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}
	
	/**
	 * Width of the video in the recording
	 */
	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}
	
	/**
	 * Height of the content channel in the recording
	 */
	public void setContentHeight(int contentHeight) {
		this.contentHeight = contentHeight;
	}
	
	/**
	 * Width of the content channel in the recording
	 */
	public void setContentWidth(int contentWidth) {
		this.contentWidth = contentWidth;
	}
	
	/**
	 * Audio codec of the recording
	 */
	public void setAudioCodec(String audioCodec) {
		this.audioCodec = audioCodec;
	}
	
	/**
	 * Video codec of the video channel in the recording
	 */
	public void setVideoCodec(String videoCodec) {
		this.videoCodec = videoCodec;
	}
	
	/**
	 * Content codec of the content channel in the recording
	 */
	public void setContentCodec(String contentCodec) {
		this.contentCodec = contentCodec;
	}
	
	/**
	 * Recording rate of the recording.
	 */
	public void setRecordingRate(RecordingRate recordingRate) {
		this.recordingRate = recordingRate;
	}
	
	/**
	 * Recording visibility of the recording.
	 */
	public void setRecordingVisibility(RecordingVisibility recordingVisibility) {
		this.recordingVisibility = recordingVisibility;
	}
	
	@Override
	public String toString() {
		// Uses getDisplayMeetingID() so the meetingID fallback shows, but prints the raw
		// stopTimeOffset, so 0 appears as 0 rather than as the duration.
		return "id=" + this.id + ",duration=" + this.duration + ",meetingID=" + this.meetingID + ",displayMeetingID="
		        + getDisplayMeetingID() + ",name=" + this.name + ",startDateAndTime=" + this.startDateAndTime + ",accessPIN=" + this.accessPIN + ",ownerPIN=" + this.ownerPIN + ",description="
		        + this.description + ",startTimeOffset=" + this.startTimeOffset + ",stopTimeOffset=" + this.stopTimeOffset + ",currentStatus=" + this.currentStatus + ",currentStatusDetails="
		        + this.currentStatusDetails + ",categories=" + this.categories + ",isVideo=" + this.isVideo + ",isAudio=" + this.isAudio + ",isContent=" + this.isContent + ",reconstructed="
		        + this.reconstructed + ",size=" + this.size + ",contentDelay=" + this.contentDelay + ",evaluationMaxDuration=" + this.evaluationMaxDuration + ",organizationID=" + this.organizationID
		        + ",ownerID=" + this.ownerID + ",audioCodec=" + this.audioCodec + ",videoCodec=" + this.videoCodec + ",videoHeight=" + this.videoHeight + ",videoWidth=" + this.videoWidth
		        + ",contentCodec=" + this.contentCodec + ",contentHeight=" + this.contentHeight + ",contentWidth=" + this.contentWidth + ",recordingRate=" + this.recordingRate + ",recordingVisibility="
		        + this.recordingVisibility;
	}
}
