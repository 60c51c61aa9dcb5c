package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class ShowFrameTitleOnOffRequest extends Request {

    private String confGID;
    private String lid;
    private String pid;
    /**
     * Boxed so that an unset flag (null) differs from false. toByteArray throws until setShowOn is
     * called.
     */
    private Boolean enabled;

    public ShowFrameTitleOnOffRequest() {
        super();

        setMessageName("Show_Frame_Title_OnOff_Request");
    }

    /**
     * Sets the conference ID.
     *
     * @param confGID
     *            conference ID
     */
    public void setConfGID(String confGID) {
        this.confGID = confGID;
    }

    /**
     * Sets the ID of the layout to be modified. If both LayoutID and
     * ParticipantID are set, then the request is rejected.
     *
     * @param lid
     *            layout ID to set
     */
    public void setLayoutID(String lid) {
        this.lid = lid;
    }

    /**
     * Sets the ID of the participant (in their own separate layout), to be modified. If both LayoutID and
     * ParticipantID are set, then the request is rejected.
     *
     * @param pid
     *            participant ID to set
     */
    public void setParticipantID(String pid) {
        this.pid = pid;
    }

    public void setShowOn(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public byte[] toByteArray() {
        // Nodes are written only while m_Message is null. Otherwise the superclass result is
        // returned and no nodes are added.
        if (null == m_Message) {
            if (null == confGID)
                throw new IllegalStateException("Conference ID must be set before converting message to byte array");

            m_RequestBuilder.writeNode("ConfGID", confGID);

            // Exactly one of LID or PID must be set. LID is written directly; PID goes inside a
            // ParticipantLayout node.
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
            else {
                throw new IllegalStateException("Layout ID must be set before converting message to byte array");
            }

            // This check runs after ConfGID and the layout node are written, so layout errors are
            // reported first.
            if (null == enabled) {
                throw new IllegalStateException("Frame title enabled flag must be set before converting message to byte array");
            }

            m_RequestBuilder.writeNode("ShowOn", enabled.booleanValue());
        }

        return super.toByteArray();
    }
}
