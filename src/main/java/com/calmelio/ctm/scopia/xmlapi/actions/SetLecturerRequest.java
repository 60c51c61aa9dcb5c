/*
 * Builds a Set_Lecturer_Request whose toByteArray writes ConfGID, PID and MuteOn from the stored
 * fields before the base class produces the bytes. The conference ID and lecturer ID are both
 * required.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class SetLecturerRequest extends Request {

    private String confGID;
    private String pid;
    private boolean mute;

    public SetLecturerRequest() {
        super();
        setMessageName("Set_Lecturer_Request");
    }

    public void setConfGID(String confGID) {
        this.confGID = confGID;
    }

    public void setLecturerID(String pid) {
        this.pid = pid;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public byte[] toByteArray() {
        if (null == m_Message) {
            // Both IDs are checked before any node is written, so a failed call adds nothing to
            // the builder.
            if (null == confGID)
                throw new IllegalStateException("Conference ID must be set before sending the message");

            if (null == pid)
                throw new IllegalStateException("Lecturer ID must be set before sending the message");

            m_RequestBuilder.writeNode("ConfGID", confGID);
            m_RequestBuilder.writeNode("PID", pid);
            // MuteOn is always sent, and it is false unless setMute(true) was called.
            m_RequestBuilder.writeNode("MuteOn", mute);
        }

        return super.toByteArray();
    }
}
