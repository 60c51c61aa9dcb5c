package com.calmelio.ctm.icm.xmlapi;

import com.calmelio.ctm.icm.ParticipantInfo;

/**
 * This class represents the ICM reply containing information about particular participant.
 */

public class GetParticipantInfoResponse extends com.calmelio.ctm.scopia.xmlapi.info.GetParticipantInfoResponse
{
    public ParticipantInfo getICMParticipantInfo()
    {
        // The cast holds as long as m_Participant comes from createParticipantInfo.
        return (ParticipantInfo)m_Participant;
    }

	@Override
	protected ParticipantInfo createParticipantInfo() 
	{
		return new ParticipantInfo();
	}
}
