package com.calmelio.ctm.scopia.xmlapi.notifications;

/**
 * Notification for new Lecturer in a conference.
 */
public class NewLecturerNotification extends  ConferenceNotification{

}
