package com.calmelio.ctm.icm.xmlapi;

import com.calmelio.ctm.icm.ParticipantInfo;

/**
 * This class represents ICM notification for specific participant joining active conference.
 */

public class NewParticipantNotification extends com.calmelio.ctm.scopia.xmlapi.notifications.NewParticipantNotification
{
    public ParticipantInfo getICMParticipantInfo()
    {
        return (ParticipantInfo)participant;
    }

    /**
     * The factory override makes the super class create ICM participants, so the cast in
     * getICMParticipantInfo holds. The subclass below inherits this.
     */
    @Override
    protected ParticipantInfo createParticipantInfo()
    {
        return new ParticipantInfo();
    }
}
