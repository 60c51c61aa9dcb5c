package com.calmelio.ctm.recording;

import com.calmelio.ctm.recording.errors.RecordedMeetingException;

/**
 * Main recorder API covering recording control, stored recordings, storage space in KB as long
 * values, configuration, a single event listener and categories.
 */
public interface IRecordedMeetingsManager
{
    /**
     * Starts recording.
     *
     * @return the recorded session object with associated meeting id
     */
    public IRecordedMeeting startRecording(String accessPIN, String ownerID, String ownerPIN, String description,
    									   String rsvMeetingID, String organizationID, int maxDuration,
    									   RecordingRate rate, IRecordedMeeting.RecordingVisibility rv,
    									   String audioCodec, String videoCodec, String contentCodec, String[] categories)
                   										throws RecordedMeetingException;

    /**
     * Stops recording based on the meeting ID.
     *
     * @param id - The ID of the recording to stop.
     */
    public void stopRecording(String id) throws RecordedMeetingException;

    /**
     * Return the list of all recorded meetings
     *
     * @return list of all recorded meetings
     */
    public IRecordedMeeting[] listRecordedMeetings() throws RecordedMeetingException;

    /**
     * Return the list of all recorded meetings for a specific ownerID
     *
     * @return list of all recorded meetings for a specific ownerID
     */
    public IRecordedMeeting[] listRecordedMeetings(String ownerID) throws RecordedMeetingException;

    /**
     * Return the recorded meeting associated with a specific meetingID
     *
     * @param meetingID the ID of the meeting
     *
     * @return the recorded meeting object
     */
    public IRecordedMeeting getRecordedMeeting(String meetingID) throws RecordedMeetingException;
    
    /**
     * Modifies a recorded meeting
     *
     * @param updatedRecordedMeeting - The updated recorded meeting. The meetingID is used to
     *  			identify the meeting being modified and cannot be changed.
     *              All changeable fields are used to update the existing recorded meeting
     */    
    public IRecordedMeeting updateRecordedMeeting(IRecordedMeeting updatedRecordedMeeting) throws RecordedMeetingException;

    /**
     * Deletes a recorded meeting
     *
     * @param meetingID - the ID of the meeting to be deleted
     */    
    public void deleteRecordedMeeting(String meetingID) throws RecordedMeetingException;

    /**
     * Deletes of the specified recorded meetings
     *
     * @param meetingIDs - the IDs of the meetings to be deleted
     */
    public void deleteRecordedMeetings(String[] meetingIDs) throws RecordedMeetingException;

    /**
     * Returns the available storage on the recorded meeting directory in KB.
     *
     * @return the available storage in kilobytes
     */
    public long getRecordedMeetingsDirectoryFreeSpace() throws RecordedMeetingException;

    /**
     * Returns the used storage on the recorded meeting directory in KB.
     *
     * @return the used storage in kilobytes
     */
    public long getRecordedMeetingsDirectoryUsedSpace() throws RecordedMeetingException;
     
    /**
     * Set the recorder configuration
     *
     * Values may not have any effect right away.
     * @param config new recorder configuration
     *
     * @see IRecorderConfig for more info
     */
    public void setRecorderConfig(IRecorderConfig config) throws RecordedMeetingException;

    /**
     * Get the current recorder configuration
     *
     * @return the recorder configuration
     */
    public IRecorderConfig getRecorderConfig() throws RecordedMeetingException;

    /**
     * This method gives additional information about the recorder status, including
     * the status of the connection to the gatekeeper.
     * 
     * @return a recorder status object
     */
    public IRecorderStatus getRecorderStatus() throws RecordedMeetingException;
    
    /**
     * Sets a Recording Event Listener
     * 
     * The user of this api must supply an implementation of the appropriate 
     * listener to be invoked when one of the following situations occur:
     * <ul>
     * <li>A recording was started.
     * <li>A recording was changed.
     * <li>A recording has finished.
     * <li>A recording has failed.
     * <li>The recorder's configuration was changed.
     * <li>One or more recordings were deleted.
     * </ul>
     * 
     * @param listener : An implementation of {@link IRecordingEventListener}.
     * 
     */
    public void setRecordingEventListener(IRecordingEventListener listener);
    
    /**
     * Clears the currently set Recording Event Listener
     *
     */
    public void removeRecordingEventListener();

    /**
     * Add one or more categories to one or more recordings
     *
     * @param meetingIDs list of recording IDs
     * @param categories list of new recordings categories
     */
    public void addCategoriesToRecordedMeetings(String[] meetingIDs, String[] categories) throws RecordedMeetingException;

    /**
     * Remove one or more categories to one or more recordings
     *
     * @param meetingIDs list of recording IDs
     * @param categories list of recordings categories to remove
     */
    public void removeCategoriesFromRecordedMeetings(String[] meetingIDs, String[] categories) throws RecordedMeetingException;


    /**
     * Get information on current recorder license
     *
     * @return a license information object
     */
    public IRecorderLicense getRecorderLicense() throws RecordedMeetingException;

    /* Category management. */
    public boolean addCategory(String category) throws RecordedMeetingException;
    /**
     * This adds to the set of defined categories. addCategoriesToRecordedMeetings is what attaches
     * categories to particular recordings.
     */
    public boolean addCategories(String[] categories) throws RecordedMeetingException;

    /**
     * This removes a name from the defined set. removeCategoriesFromRecordedMeetings is what
     * detaches categories from particular recordings.
     */
    public boolean removeCategory(String category) throws RecordedMeetingException;
    /**
     * These add and remove methods share names and signatures with ICategoryDBManager.
     */
    public boolean removeCategories(String[] categories) throws RecordedMeetingException;

    /**
     * Named counterpart of ICategoryDBManager.getCategories().
     */
    public String[] listCategories() throws RecordedMeetingException;
    /**
     * This checks the defined set, unlike IRecordedMeeting.hasCategory, which checks a single
     * recording. Unlike ICategoryDBManager.isValidCategory, it declares RecordedMeetingException.
     */
    public boolean hasCategory(String category) throws RecordedMeetingException;
    /**
     * Same parameters as ICategoryDBManager.replaceCategory, which requires oldCategory to exist
     * and newCategory not to exist.
     */
    public boolean renameCategory(String oldCategory, String newCategory) throws RecordedMeetingException;
}
