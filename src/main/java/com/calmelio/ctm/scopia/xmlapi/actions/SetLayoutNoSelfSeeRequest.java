/*
 * Builds a Set_Layout_No_Self_See_Request. The setters store the conference ID, one layout target
 * and the no-self-see flag. toByteArray checks them and writes ConfGID, then LID or a
 * ParticipantLayout holding PID, then NSS_Enabled, and defers to the base class. All setters must
 * run before toByteArray.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class SetLayoutNoSelfSeeRequest extends Request {

    private String confGID;
    private String lid;
    private String pid;
    /**
     * Boxed so that a flag that was never set stays null and can be told apart from false.
     */
    private Boolean nssEnabled;

    public SetLayoutNoSelfSeeRequest() {
        super();

        setMessageName("Set_Layout_No_Self_See_Request");
    }

    public void setConfGID(String confGID) {
        this.confGID = confGID;
    }

    public void setLayoutID(String lid) {
        this.lid = lid;
    }

    public void setParticipantID(String pid) {
        this.pid = pid;
    }

    public void setNSSEnabled(boolean enabled) {
        this.nssEnabled = enabled;
    }

    @Override
    public byte[] toByteArray() {
        // Body nodes are added only while m_Message is null.
        if (null == m_Message) {
            if (null == confGID)
                throw new IllegalStateException("Conference ID must be set before converting message to byte array");
            m_RequestBuilder.writeNode("ConfGID", confGID);

            // Setting both IDs or neither throws, but only after ConfGID has already been written.
            if (null != lid) {
                if (null != pid)
                    throw new IllegalStateException("Ambiguous layout ID (both conference and participant layouts are specified)");
                m_RequestBuilder.writeNode("LID", lid);
            }
            else if (null != pid) {
                m_RequestBuilder.openNode("ParticipantLayout");
                m_RequestBuilder.writeNode("PID", pid);
                m_RequestBuilder.closeNode("ParticipantLayout");
            }
            else
                throw new IllegalStateException("Layout ID must be set before converting message to byte array");

            if (null == nssEnabled)
                throw new IllegalStateException("\"No self-see\" enabled flag must be set before converting message to byte array");
            m_RequestBuilder.writeNode("NSS_Enabled", nssEnabled.booleanValue());
        }

        return super.toByteArray();
    }
}
