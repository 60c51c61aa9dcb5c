package com.calmelio.ctm.scopia.xmlapi.notifications;

/**
 * API Notification for a participant that been deleted from the conference.
 */
public class ParticipantDeletedNotification extends ConferenceNotification {

}
