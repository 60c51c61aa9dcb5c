package com.calmelio.ctm.icm.xmlapi;

import com.calmelio.ctm.icm.ParticipantInfo;

/**
 * This class represents the reply containing list of participants currently associated with a given conference.
 */

public class GetParticipantListResponse extends com.calmelio.ctm.scopia.xmlapi.info.GetParticipantListResponse
{
    public ParticipantInfo[] getICMParticipantList()
    {
        // Never returns null. Order follows the iteration order of m_ParticipantList.values().
        return null != m_ParticipantList ? m_ParticipantList.values().toArray(new ParticipantInfo[0]) : new ParticipantInfo[0];
    }
 
	@Override
	protected ParticipantInfo createParticipantInfo() 
	{
		// Makes the super class build ICM participants, which the cast in getICMParticipantList
		// relies on.
		return new ParticipantInfo();
	}
}
