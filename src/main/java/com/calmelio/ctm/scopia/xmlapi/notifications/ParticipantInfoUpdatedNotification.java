package com.calmelio.ctm.scopia.xmlapi.notifications;

/**
 * API Notification for participant's information update.
 */
public class ParticipantInfoUpdatedNotification extends NewParticipantNotification{

}
