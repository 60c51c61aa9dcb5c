/*
 * Inherits all parsing from ConferenceChannelNotification; the type alone distinguishes the event.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

public class ParticipantChannelDisconnectedNotification extends ConferenceChannelNotification{

}
