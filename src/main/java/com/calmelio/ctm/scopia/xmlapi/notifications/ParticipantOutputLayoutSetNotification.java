/*
 * Adds nothing to ConferenceLayoutNotification; the type alone distinguishes the layout-set event.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

public class ParticipantOutputLayoutSetNotification extends  ConferenceLayoutNotification{
}
