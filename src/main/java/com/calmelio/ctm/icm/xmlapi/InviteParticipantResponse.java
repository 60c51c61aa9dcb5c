/*
 * Parses the reply to an invite-participant request into one ICM ParticipantInfo per Invite_Part
 * element, setting each participant's call state from its ReturnValue. startElement opens the
 * current participant, processResponseNode fills it, and endElement appends it to the participants
 * array. With no Invite_Part, getParticipants returns null.
 */
package com.calmelio.ctm.icm.xmlapi;

import com.calmelio.ctm.conference.ICallStatus;
import com.calmelio.ctm.icm.ParticipantInfo;

import java.util.LinkedList;

/**
 * This class represent the ICM reply to an invite participant request.
 */

public class InviteParticipantResponse extends com.calmelio.ctm.scopia.xmlapi.actions.InviteParticipantResponse
{
    private ParticipantInfo[]       participants;
    private ParticipantInfo         currParticipant;
    
    public ParticipantInfo[] getParticipants()
    {
        return participants;
    }
    
    /**
     * On the Invite_Part end, the current participant is copied into an array one longer and
     * cleared. For example, three invites give lengths 1, 2 and 3.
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
        // A new Invite_Part start replaces any current participant.
        if (sName.equals("Invite_Part"))
            currParticipant = new ParticipantInfo();
        else
            super.startElement(sName, llSubGroups);
    }

    @Override
    protected void processResponseNode(String sName, String sValue, LinkedList<String> llSubGroups)
    {
        // Only values directly under Invite_Part reach the participant, with the parent list
        // ["Part"] so that it stores them as participant fields. All other values go to the
        // superclass.
        if (llSubGroups.size() > 0 && llSubGroups.getLast().equals("Invite_Part"))
        {
            LinkedList<String> llGroups = new LinkedList<String>();
            llGroups.add("Part");
            // An "OK" return value means the participant is being called, anything else is a failure
            if (sName.equals("ReturnValue"))
            {   
                // The null check makes a missing ReturnValue count as a failure.
                if ((null != sValue) && sValue.equals("OK"))
                {
                    currParticipant.setCallState(ICallStatus.State.Calling);
                }
                else
                {
                    // On failure the raw ReturnValue is also stored as the connection status. For
                    // example, "OK" gives only Calling, while any other text gives Failed plus
                    // that text.
                    currParticipant.setCallState(ICallStatus.State.Failed);
                    currParticipant.setProperty("ConSt", sValue, llGroups);
                }
            }
            else
                currParticipant.setProperty(sName, sValue, llGroups);
        }
        else
            super.processResponseNode(sName, sValue, llSubGroups);
    }
}
