/*
 * Parses a participant-updated notification exactly as a new-participant notification, yielding an
 * ICM ParticipantInfo.
 */
package com.calmelio.ctm.icm.xmlapi;

public class ParticipantInfoUpdatedNotification extends NewParticipantNotification
{
    
}
