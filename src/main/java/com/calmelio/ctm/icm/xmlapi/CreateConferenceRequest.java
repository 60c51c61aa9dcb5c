package com.calmelio.ctm.icm.xmlapi;

import com.calmelio.ctm.conference.IAlias;
import com.calmelio.ctm.conference.IParticipant;

import java.util.LinkedList;

/**
 * This class represent the request used by ICM client to create a new conference with participant(s).
 */

public class CreateConferenceRequest extends com.calmelio.ctm.scopia.xmlapi.actions.CreateConferenceRequest
{
    /**
     * These stay null until the first add, so toByteArray writes no list element for them.
     */
    private LinkedList<IParticipant>    participants;
    private LinkedList<IAlias>          sourceAddresses;
    private String                      organization;
    
    /**
     * Adds a participant record to the request. Only address, protocol, preferred call rate and display name
     * of the participant are sent.
     * @param participant - participant reference to be added to this request.  
     */
    
    public void addParticipant(IParticipant participant)
    {
        if (null == participants)
            participants = new LinkedList<IParticipant>();
        participants.add(participant);
    }
    
    /**
     *  Adds address to be used as a source when inviting new participants  
     * @param alias
     */
    
    public void addSourceAddress(IAlias alias)
    {
        // Any other alias type throws IllegalArgumentException. The list is created only on the
        // first accepted alias.
        if (alias.getAliasType() == IAlias.Type.H323ID)
        {
            if (null == sourceAddresses)
                sourceAddresses = new LinkedList<IAlias>();
            sourceAddresses.add(alias);
        }
        else
            throw new IllegalArgumentException("Only " + IAlias.Type.H323ID + " source address type is supported for now");
    }
    
    /**
     * This method specifies an organization name the new conference will belong to.
     * @param organization
     */
    
    public void setOrganization(String organization)
    {
    	this.organization = organization;
    }
    
	@Override
	public byte[] toByteArray() 
	{
		// The nodes are written only while m_Message is null. super.toByteArray then produces the
		// bytes.
		if (null == m_Message)
		{
		    if (null != participants)
		    {
		        m_RequestBuilder.openNode("Invite_Part_List");
    		    for (IParticipant participant : participants)
    		    {
    		        m_RequestBuilder.openNode("Invite_Part");
    		        // DialStr and ProtocolType are always written. PartName and PrefCallRate are
    		        // written only when not null.
    		        m_RequestBuilder.writeNode("DialStr", participant.getCallingAddress());
    		        String sProp = participant.getName();
    		        if (null != sProp)
    		            m_RequestBuilder.writeNode("PartName", sProp);
                    if (null != (sProp = participant.getCallRate()))
                        m_RequestBuilder.writeNode("PrefCallRate", sProp);
                    m_RequestBuilder.writeNode("ProtocolType", participant.getProtocol());
    		        m_RequestBuilder.closeNode("Invite_Part");
    		    }
    		    m_RequestBuilder.closeNode("Invite_Part_List");
		    }
		    
		    if (null != sourceAddresses)
		    {
		        m_RequestBuilder.openNode("Source_List");
		        for (IAlias alias : sourceAddresses)
		        {
		            m_RequestBuilder.openNode("Source");
		            m_RequestBuilder.writeNode("Address", alias.getValue());
		            switch (alias.getAliasType())
		            {
		            // Writes the mixed-case token "h323Id", which lowercasing the constant name
		            // does not produce.
		            case H323ID:    
		                m_RequestBuilder.writeNode("AddressType", "h323Id");
		                break;
		            default:
		                m_RequestBuilder.writeNode("AddressType", alias.getAliasType().toString().toLowerCase());
		            }
		            m_RequestBuilder.closeNode("Source");
		        }
		        m_RequestBuilder.closeNode("Source_List");
		    }
		    
		    if (null != organization)
		    {
		    	// Written after the participant and source lists, and only when an organization
		    	// was set.
		    	m_RequestBuilder.writeNode("Organization", organization);
		    }
		}
		return super.toByteArray();
	}
}
