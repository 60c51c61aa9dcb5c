/*
 * Parses the reply to a create-conference request, collecting one ICM ParticipantInfo per
 * Invite_Part element plus the organization name. startElement opens the current participant,
 * processResponseNode fills it, and endElement appends it to the participants array. Other
 * elements and values pass to the superclass.
 */
package com.calmelio.ctm.icm.xmlapi;

import com.calmelio.ctm.icm.ParticipantInfo;

import java.util.LinkedList;

/**
 * This class is used by the application in order to properly create a conference with participants and represents
 * ICM reply for the corresponding {@link CreateConferenceRequest}.
 */

public class CreateConferenceResponse extends com.calmelio.ctm.scopia.xmlapi.actions.CreateConferenceResponse
{
    private ParticipantInfo[]       participants;
    private ParticipantInfo         currParticipant;
    private String 					organization;
    
    public ParticipantInfo[] getParticipants()
    {
        return participants;
    }

    public String getOrganization()
    {
    	return organization;
    }
    
    /**
     * Closing Invite_Part appends the current participant to a copy of the array that is one
     * longer and clears it. For example, two Invite_Part elements give length 1, then 2. With no
     * Invite_Part, getParticipants returns null.
     */
    @Override
    public void endElement(String sName, LinkedList<String> llSubGroups)
    {
        if (sName.equals("Invite_Part"))
        {
            if (null != currParticipant )
            {
                if (null == participants)
                    participants = new ParticipantInfo[] { currParticipant };
                else
                {
                    int count = participants.length;
                    ParticipantInfo[] tmp = new ParticipantInfo[count + 1];
                    System.arraycopy(participants, 0, tmp, 0, count);
                    tmp[count] = currParticipant;
                    participants = tmp;
                }
                currParticipant = null;
            }
        }
        else
            super.endElement(sName, llSubGroups);
        
    }
    
    public void startElement(String sName, LinkedList<String> llSubGroups)
    {
        // Each Invite_Part start replaces the current participant, which is then filled until the
        // matching end element.
        if (sName.equals("Invite_Part"))
            currParticipant = new ParticipantInfo();
        else
            super.startElement(sName, llSubGroups);
        
    }

    @Override
    protected void processResponseNode(String sName, String sValue, LinkedList<String> llSubGroups)
    {
        // Only values whose immediate group is Invite_Part go to the participant. Deeper nested
        // values and the ones outside it go to the superclass, unless the name is Organization.
        if (llSubGroups.size() > 0 && llSubGroups.getLast().equals("Invite_Part"))
        {
            // The participant is handed a one-element parent list, ["Part"], so
            // ParticipantInfo.setProperty treats the value as a participant field rather than an
            // MCU one.
            LinkedList<String> llGroups = new LinkedList<String>();
            llGroups.add("Part");
            // The return value of an invited participant is stored as its connection status
            if (sName.equals("ReturnValue"))
                currParticipant.setProperty("ConSt", sValue, llGroups);
            else
                currParticipant.setProperty(sName, sValue, llGroups);
        }
        else if (sName.equals("Organization"))
        {
        	organization = sValue;
        }
        else
            super.processResponseNode(sName, sValue, llSubGroups);
    }    
}
