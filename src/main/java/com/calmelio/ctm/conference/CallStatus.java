package com.calmelio.ctm.conference;

/**
 * The state starts as Unknown unless a state is passed in. Reason and details stay null until they
 * are set, and toString leaves out any that are null.
 */
public class CallStatus implements ICallStatus {
    private String	    m_sDetails;
    private String	    m_sReason;
    private State   m_State;

    
    /**
     * Constructor.
     */
    public CallStatus() {
        m_State = State.Unknown;
    }

    /**
     * Constructor.
     */
    public CallStatus(State state) {
        setState(state);
    }

    /*
     * (non-Javadoc)
     * @see com.calmelio.ctm.conference.ICallStatus#getDetails()
     */
    public String getDetails() { return m_sDetails; }

    /*
     * (non-Javadoc)
     * @see com.calmelio.ctm.conference.ICallStatus#getDisconnectReason()
     */
    public String getDisconnectReason() { return m_sReason; }

    /*
     * (non-Javadoc)
     * @see com.calmelio.ctm.conference.ICallStatus#getState()
     */
    public State getState() { return m_State; }
    
    /**
     * Sets the details.
     */
    public void setDetails(String sDetails) { m_sDetails = sDetails; }

    /**
     * Sets the disconnect reason.
     */
    public void setDisconnectReason(String sReason) { m_sReason = sReason; }
    
    /**
     * Sets the state.  If the passed state is null, set the state to Unknown.
     */
    public void setState(State state) {
        // Mapping null to Unknown lets toString call m_State.toString() without a null check.
        if (null != state)
            m_State = state;
        else 
            m_State = State.Unknown;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("Call status: ");
        sb.append(m_State.toString());
        if (null != m_sReason) {
            sb.append("; disconnect reason: ");
            sb.append(m_sReason);
        }
        if (null != m_sDetails) {
            sb.append("; details: ");
            sb.append(m_sDetails);
        }
        
        return sb.toString();
    }
}
