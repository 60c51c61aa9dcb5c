package com.calmelio.ctm.recording;

import com.calmelio.ctm.recording.errors.RecordedMeetingException;

/**
 * Classes implementing this interface can be used to start/stop
 * recording and manage recordings and categories.
 */
public interface IRecordingControl {

    /**
     * Add a new category.
     * @param categoryName Name of the category to add.
     * @throws RecordedMeetingException
     */
    void addCategory(String categoryName) throws RecordedMeetingException;

    /**
     * Delete a category.
     * @param categoryName Name of the category to delete.
     * @throws RecordedMeetingException
     */
    void deleteCategory(String categoryName) throws RecordedMeetingException;

    /**
     * Delete multiple categories.
     * @param categoryNames Array of categories to delete.
     * @throws RecordedMeetingException
     */
    void deleteCategories(String[] categoryNames) throws RecordedMeetingException;

    /**
     * List all of the registered categories.
     * @return Array of categories that have been created.
     * @throws RecordedMeetingException
     */
    String[] listCategories() throws RecordedMeetingException;

    /**
     * Rename a category.
     * @param category Name of category to rename.
     * @param newName New name for the category.
     * @throws RecordedMeetingException
     */
    void renameCategory(String category, String newName) throws RecordedMeetingException;

    /**
     * Assign one or more categories to a recording.
     * @param categoryNames Array of category names to apply to the recordings listed in recordingIDs.
     * @param recordingIDs Array of recordings to receive the categories listed in categoryNames.
     * @throws RecordedMeetingException
     */
    void assignCategories(String[] categoryNames, String[] recordingIDs) throws RecordedMeetingException;

    /**
     * Delete a recording.
     * @param recordingID ID of recording to delete.
     * @throws RecordedMeetingException
     */
    void deleteRecording(String recordingID) throws RecordedMeetingException;

    /**
     * Delete multiple recordings.
     * @param recordingIDs Array of recordings to delete.
     * @throws RecordedMeetingException
     */
    void deleteRecordings(String[] recordingIDs) throws RecordedMeetingException;

    /**
     * Get detailed information about a recording.
     * @param recordingID ID of recording to retrieve.
     * @return Information about the specified recording.
     * @throws RecordedMeetingException
     */
    IRecordedMeeting getRecordingInfo(String recordingID) throws RecordedMeetingException;
    /**
     * List the recordings on the server.
     * @return List of recorded meetings.
     * @throws RecordedMeetingException
     */
    IRecordedMeeting[] listRecordingInfo() throws RecordedMeetingException;

    /**
     * Start a recording session.
     * @param name Name of the recording.
     * @param description Detailed description of the recording.
     * @param meetingID MCU meeting ID to record.
     * @param owner Meeting owner.
     * @param ownerEmail Meeting owner's email.
     * @param ownerPhone Meeting owner's phone.
     * @param maxDuration Maximum duration of this recording.
     * @param rate Recording rate.
     * @param viewableBy  Visibility of recording.
     * @param categories Array of String categories to apply to the recording.
     * @param password Password for the recording.
     * @param ownerPassword Password for the owner.
     * @param adminPassword Password for the administrator.
     * @return Recording information for currently recording session.
     * @throws RecordedMeetingException
     */
    IRecordedMeeting startRecording(String name, 
                              String description, 
                              String meetingID, 
                              String owner, 
                              String ownerEmail,
                              String ownerPhone,
                              int maxDuration, 
                              RecordingRate rate, 
                              IRecordedMeeting.RecordingVisibility viewableBy, 
                              String[] categories, 
                              char[] password, 
                              char[] ownerPassword, 
                              char[] adminPassword) 
        throws RecordedMeetingException;
    
    /**
     * Stop recording for a given recording ID.
     * @param recordingID Recording ID to stop recording.
     * @throws RecordedMeetingException
     */
    void stopRecording(String recordingID) throws RecordedMeetingException;

    /**
     * Stop recording for multiple recording IDs.
     * @param recordingIds Array of recording IDs to stop recording on.
     * @throws RecordedMeetingException
     */
    void stopRecordings(String[] recordingIds) throws RecordedMeetingException;

    /**
     * Unassign categories from a recording.
     * @param categoryNames Array of category names to unassign.
     * @param recordingIDs Array of recording IDs to unassign categories from.
     * @throws RecordedMeetingException
     */
    void unassignCategories(String[] categoryNames, String[] recordingIDs) throws RecordedMeetingException;

    /**
     * Updates recording properties.
     * @param recording Recording properties to update.
     * @throws RecordedMeetingException
     */
    void updateRecording(IRecordedMeeting recording) throws RecordedMeetingException;

    /**
     * Generate a ticket for a recording.
     * @param recordingID ID of the recording.
     * @return The generated ticket.
     * @throws RecordedMeetingException
     */
    String generateTicket(String recordingID) throws RecordedMeetingException;
}
