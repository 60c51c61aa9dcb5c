/*
 * Builds a Set_Dynamic_Layout_Request by writing its nodes in getMessageBody and then returning
 * the base class's getMessageBody. The conference ID, exactly one of layout ID or participant ID,
 * and the dynamic mode must all be set first. The target is written either as an LID node or as a
 * PID nested in ParticipantLayout.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.scopia.Request;

public class SetDynamicLayoutRequest extends Request {

    private String confGID;
    private String lid;
    private String pid;
    private Layout.DynamicMode dynamicMode;

    public SetDynamicLayoutRequest() {
        super();
        setMessageName("Set_Dynamic_Layout_Request");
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

    public void setDynamicMode(Layout.DynamicMode dynamicMode) {
        this.dynamicMode = dynamicMode;
    }

    @Override
    protected byte[] getMessageBody() {
        // A missing conference ID falls to the final else and throws before any node is written.
        if (null != confGID) {
            m_RequestBuilder.writeNode("ConfGID", confGID);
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

            // On and Off become boolean Dynamic nodes, and any other mode constant is written as
            // its toString name. A null mode throws NullPointerException here, after ConfGID and
            // the target have already been written.
            switch (dynamicMode) {
            case On:
                m_RequestBuilder.writeNode("Dynamic", true);
                break;

            case Off:
                m_RequestBuilder.writeNode("Dynamic", false);
                break;

            default:
                m_RequestBuilder.writeNode("Dynamic", dynamicMode.toString());
                break;
            }

            return super.getMessageBody();
        }
        else
            throw new IllegalStateException("Conference ID must be set before converting request to the byte array");
    }
}
