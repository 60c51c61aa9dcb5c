/*
 * Builds an Unset_Lecturer_Request. toByteArray requires the stored conference ID, writes it as
 * the only node while m_Message is null, and then lets the base class produce the bytes.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class UnsetLecturerRequest extends Request {

    private String confGID;

    public UnsetLecturerRequest() {
        super();
        setMessageName("Unset_Lecturer_Request");
    }

    public void setConfGID(String confGID) {
        this.confGID = confGID;
    }

    @Override
    public byte[] toByteArray() {
        if (null == m_Message) {
            if (null == confGID)
                throw new IllegalStateException("Conference ID must be set before sending the message");

            m_RequestBuilder.writeNode("ConfGID", confGID);
        }
        return super.toByteArray();
    }
}
